/*
 * Handles deletion of REST API records and their dependent data. Before validation it adds the
 * third-party app, limit strategy and two statistics entities to the entities whose references are
 * ignored, so those references do not block the delete. As the delete transaction ends, each
 * deleted id has its authorization entries and rate-limit rule details removed in that transaction.
 */
package kd.bos.openapi.opp.plugin;

import java.sql.Types;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.constant.ApiConstant;

public class RestApiDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Existing entries are appended after these four, comma-separated.
        String original = "third_app,openapi_limit_strategy,open_rest_api_stat_sum,open_rest_api_stat_snap";
        String variables = getOption().getVariables().get("ignorerefentityids");
        if (variables != null) {
            original = original + "," + variables;
        }
        getOption().setVariableValue("ignorerefentityids", original);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // This is the last step in the delete's own transaction, so a failure here rolls back the
        // whole delete.
        if ("delete".equals(e.getOperationKey())) {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            for (DynamicObject dynamicObject : dynamicObjects) {
                long id = dynamicObject.getLong("id");
                removeApiDependences(id);
            }
        }
    }

    // 删除REST API相关依赖数据
    private void removeApiDependences(long id) {
        // Non-positive ids have no dependent rows and are skipped.
        if (id <= 0) {
            return;
        }
        try (TXHandle handle = TX.required()) {
            try {
                // Authorization entries are removed before limit rules; both run in the same
                // transaction, so a failure in the second also rolls back the first.
                deleteApiAuth(id);
                deleteApiLimit(id);
            } catch (Exception e) {
                // 捕获数据库操作过程中的异常，由BosErrorCode封装后抛出，参数为提示信息，会在前台展示
                handle.markRollback();
                // The thrown error stops processing of the remaining ids in the loop.
                throw new KDException(e, BosErrorCode.systemError,
                        new Object[]{ApiConstant.OPERATIONFALSEMESSAGE.concat("：") + e.getMessage()});
            }
        }
    }

    private void deleteApiLimit(long id) {
        String sql = "delete from t_open_rest_rule_detail where frest_apiid = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":Frest_apiid", Types.BIGINT, id);
        DB.execute(DBRoute.basedata, sql, params);
    }

    private void deleteApiAuth(long id) {
        String sql = "delete from t_open_rest_auth_entry where fopen_rest_api = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":Fopen_rest_api", Types.BIGINT, id);
        DB.execute(DBRoute.basedata, sql, params);
    }
}
