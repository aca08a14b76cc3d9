/*
 * Exposes POST endpoints under /outline for reading and changing the outline setup of a target
 * database whose host, schema, user and password come with every request. Each handler builds SQL
 * text (a SELECT, EXPLAIN, SHOW, UPDATE or CALL dbms_outln procedure), hands it to OutlineService
 * and wraps what comes back through ResultGenerator. The only shared state is the injected
 * service. callOutline first reads two server variables and then runs the submitted statements
 * once or twice under different character_set_client settings.
 */
package com.obdevex.outline.controller;

import com.obdevex.outline.beans.Result;
import com.obdevex.outline.beans.ResultGenerator;
import com.obdevex.outline.entity.DBSqlTestVo;
import com.obdevex.outline.entity.DBSqlVo;
import com.obdevex.outline.entity.Outline;
import com.obdevex.outline.entity.PreviewDTO;
import com.obdevex.outline.entity.SeqIndex;
import com.obdevex.outline.service.OutlineService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: OutLine相关接口
 **/
@RestController
@RequestMapping(value = "/outline")
@Api(value = "outline表信息")
public class OutLineController {

    /**
     * Every handler delegates its database work to this service.
     */
    @Autowired
    private OutlineService outlineService;

    @PostMapping("/get_outlineList")
    @ApiOperation(value = "outline表查询")
    public Result getOutlineList(@RequestParam(value="host") String host,@RequestParam(value="db") String db,@RequestParam(value="user") String user,@RequestParam(value="pwd") String pwd ) {
        //查询 outline 表的全部记录
        String sql = "select * from mysql.outline ORDER BY id DESC";
        // Lists rows newest first, by descending id; a SQLException becomes a fail result carrying
        // its toString text, while other exceptions are not caught here.
        List<Outline> outlineList = null;
        try {
            outlineList = outlineService.findByALL(sql,host,db,user,pwd);

            return ResultGenerator.getSuccessResult(outlineList);
        } catch (SQLException e) {
            e.printStackTrace();
            return ResultGenerator.getFailResult(e.toString());
        }
    }

    @PostMapping("/call_outline")
    @ApiOperation(value = "执行sql语句")
    public Result callOutline(@RequestBody DBSqlVo dbSqlVo) {

        // A null body skips everything and falls through to the fail result at the end.
        if(dbSqlVo!=null){

            try {
                String sqlcharset = "show VARIABLES LIKE 'by_expr_ignore_charset'";
                String querysqlcharset = outlineService.query_outline(sqlcharset,dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());
                // The comparison puts the literal "ON" check after a null check, so a missing
                // variable takes the else branch instead of throwing.
                if(querysqlcharset!=null && querysqlcharset.equals("ON")){
                    //如果清洁字符集开关打开，则不需要切换client字符集
                    Result result = outlineService.call_outlines(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());
                    return result;
                }else{

                    //查询 character_set_client
                    String sqlQuery = "show VARIABLES LIKE 'character_set_client'";
                    // If this returns null, the equals calls below throw NullPointerException,
                    // which the catch at the end turns into a fail result with that exception's
                    // message.
                    String queryResult = outlineService.query_outline(sqlQuery,dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());

                    // With latin1 current, the statements run once as-is and then again after
                    // switching the client to utf8.
                    if(queryResult.equals("latin1")){
                        //以当前的latin1执行一次
                        Result result = outlineService.call_outlines(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());
                        //切换utf8再执行一次
                        String sqlSetclient = "set character_set_client = utf8";
                        Result result1 = outlineService.call_outlines_setClient(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd(),sqlSetclient);

                        // Example: if the first run's code is 200, the second run's result is
                        // returned whatever its own code; if the first run has any other code, it
                        // is returned and the second run's result is dropped, though that run has
                        // already executed.
                        return result.getCode() == 200 ? result1 : result;

                    }else if(queryResult.equals("utf8")){
                        //以当前的utf8执行一次
                        Result result = outlineService.call_outlines(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());
                        //切换latin1再执行一次
                        String sqlSetclient = "set character_set_client = latin1";
                        Result result1 = outlineService.call_outlines_setClient(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd(),sqlSetclient);
                        return result.getCode() == 200 ? result1 : result;

                    }else {
                        //切换utf8执行一次
                        String sqlSetclientutf8 = "set character_set_client = utf8";
                        Result result = outlineService.call_outlines_setClient(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd(),sqlSetclientutf8);
                        //再切换latin1执行一次
                        String sqlSetclientlantin1 = "set character_set_client = latin1";
                        Result result1 = outlineService.call_outlines_setClient(dbSqlVo.getSqlList(),dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd(),sqlSetclientlantin1);
                        return result.getCode() == 200 ? result1 : result;
                    }


                }

            } catch (Exception throwables) {
                // Any exception from the probes or runs is reported by message only, which can be
                // null for some exceptions.
                return ResultGenerator.getFailResult(throwables.getMessage());

            }

        }
        return ResultGenerator.getFailResult("传入数据为空");
    }

    @PostMapping("/test_outline")
    @ApiOperation(value = "explain结果")
    public Result testOutlineExplain( @RequestBody DBSqlTestVo dbSqlVo) {

        if(dbSqlVo!=null){
            // Example: sql "select 1" becomes "EXPLAIN select 1".
            String sql = "EXPLAIN "+dbSqlVo.getSql();
            try {
                // The service's raw Map is returned as the success payload unchanged.
                Map map = outlineService.test_explain(sql,dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());

                return ResultGenerator.getSuccessResult(map);
            } catch (SQLException throwables) {
                return ResultGenerator.getFailResult(throwables.getMessage());
            }
        }
        return ResultGenerator.getFailResult("传入数据为空");
    }


    @PostMapping("/test_preview_outline")
    @ApiOperation(value = "preview_outline结果")
    public Result testOutlinePre( @RequestBody DBSqlTestVo dbSqlVo) {

        if(dbSqlVo!=null){

            // Example: db "test" and sql "select * from t" give CALL
            // dbms_outln.preview_outline('test', "select * from t"), the schema in single quotes
            // and the statement in double quotes.
            String sql =" CALL dbms_outln.preview_outline('" + dbSqlVo.getDb() + "', \"" + dbSqlVo.getSql() + "\")";
            List<PreviewDTO> previewDTOS =null;
            try {
                previewDTOS = outlineService.preview_outline(sql,dbSqlVo.getHost(),dbSqlVo.getDb(),dbSqlVo.getUser(),dbSqlVo.getPwd());
                return ResultGenerator.getSuccessResult(previewDTOS);
            } catch (SQLException throwables) {
                return ResultGenerator.getFailResult(throwables.getMessage());
            }
        }
        return ResultGenerator.getFailResult("传入数据为空");
    }

    @PostMapping("/delete_id_outline")
    @ApiOperation(value = "根据id删除outline表数据")
    public Result deleteIDOutline( @RequestParam(value="host") String host,@RequestParam(value="db") String db,@RequestParam(value="user") String user,@RequestParam(value="pwd") String pwd, @RequestParam(value="id") String id) {

        List<String> sqllist = new ArrayList<>();

        // Example: id "3,5" gives del_outline(3) and del_outline(5); String.split drops trailing
        // empty pieces, so "3,5," yields the same two calls.
        List<String> idlist = Arrays.asList(id.split(","));

        for(String ids :idlist){
            String sql = "CALL dbms_outln.del_outline("+ids+")";
            sqllist.add(sql);
        }

        // All delete calls go to the service as one list, and its Result is returned unchanged.
        Result result = outlineService.call_outlines(sqllist,host,db,user,pwd);

        return result;
    }

    @PostMapping("/update_outline_state")
    @ApiOperation(value = "修改outline状态")
    public Result updateOutlineState( @RequestParam(value="host") String host,@RequestParam(value="db") String db,@RequestParam(value="user") String user,@RequestParam(value="pwd") String pwd, @RequestParam(value="id") String id,@RequestParam(value="state") String state) {

        // Example: state "N" and id "7" give UPDATE mysql.outline SET State = 'N' WHERE Id = 7.
        String sql = "UPDATE mysql.outline SET State = '"+state+"' WHERE Id = "+id+"";

        String sql1 = "CALL dbms_outln.flush_outline()";

        List<String> sqllist = new ArrayList<>();

        // The UPDATE is added before the flush_outline call, so the flush comes second in the list
        // the service receives.
        sqllist.add(sql);
        sqllist.add(sql1);

        Result result = outlineService.call_outlines(sqllist,host,db,user,pwd);

        return result;
    }

    @PostMapping("/get_index")
    @ApiOperation(value = "根据表名查询索引名称")
    public Result getIndex(@RequestParam(value="host") String host,@RequestParam(value="db") String db,@RequestParam(value="user") String user,@RequestParam(value="pwd") String pwd,@RequestParam(value="tableName") String tableName ) {

        // Example: tableName "orders" gives show index from orders; the service maps the rows to
        // SeqIndex key names.
        String sql = "show index from "+tableName;
        List<SeqIndex> seqIndexList = null;
        try {
            seqIndexList = outlineService.findBykeyName(sql,host,db,user,pwd);

            return ResultGenerator.getSuccessResult(seqIndexList);
        } catch (SQLException e) {
            e.printStackTrace();
            return ResultGenerator.getFailResult(e.toString());
        }
    }

    @PostMapping("/dbstate")
    @ApiOperation(value = "查询数据库连接状态")
    public Result dbstate(@RequestParam(value="host") String host,@RequestParam(value="db") String db,@RequestParam(value="user") String user,@RequestParam(value="pwd") String pwd ) {

        // Connection checking is left entirely to the service, whose Result is passed straight
        // back.
        Result result = outlineService.dbstate(host,db,user,pwd);
        return result;
    }
}
