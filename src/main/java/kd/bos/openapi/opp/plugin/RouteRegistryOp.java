/*
 * Guards enable and disable of REST APIs that affect route registration. Before the transaction,
 * enable checks that every API has its owning app set and cancels the whole batch with a message
 * listing the numbers of those that don't. Only after that check passes, and on every disable, the
 * registered route handlers are cleared. Any exception in these steps is logged and turns into a
 * cancel carrying the exception text.
 */
package kd.bos.openapi.opp.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.isc.util.misc.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.v3.core.engine.RouteRegistry;
import kd.bos.open.v3.core.model.api.RestApiCommonConst;
import kd.bos.openapi.common.util.CollectionUtil;

public class RouteRegistryOp extends AbstractOperationServicePlugIn implements RestApiCommonConst {
    private static final Log log = LogFactory.getLog(RouteRegistryOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the "app" field with the data entities so the enable check can read it.
        e.getFieldKeys().add("app");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        if (CollectionUtil.isEmpty(dataEntities)) {
            return;
        }
        String operationKey = args.getOperationKey();
        try {
            if ("enable".equals(operationKey)) {
                String validateResult = validateRequiredFields(dataEntities);
                if (validateResult != null) {
                    // One entity without an app cancels the whole batch, and the handlers are left
                    // as they are.
                    args.setCancel(true);
                    args.setCancelMessage(validateResult);
                    return;
                }
                RouteRegistry.clearHandlers();
            } else if ("disable".equals(operationKey)) {
                RouteRegistry.clearHandlers();
            }
        } catch (Exception exception) {
            log.info("操作失败:", exception);
            args.setCancelMessage(StringUtil.toString(exception));
            args.setCancel(true);
        }
    }

    private String validateRequiredFields(DynamicObject[] dataEntities) {
        List<String> apisWithoutAppId = getApisWithoutAppId(dataEntities);
        if (apisWithoutAppId.isEmpty()) {
            return null;
        }
        String format = ResManager.loadKDString("启用失败，编码为%s的API未选择“所属应用”。", "RouteRegistryOp_0", "bos-open-opplugin");
        // The list is formatted with its own toString, e.g. numbers A001 and A002 give "[A001,
        // A002]" in the message.
        return String.format(format, apisWithoutAppId);
    }

    private List<String> getApisWithoutAppId(DynamicObject[] dataEntities) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            // A null reference means no owning app is selected; the number of that API is
            // collected.
            DynamicObject app = dataEntity.getDynamicObject("app");
            if (app == null) {
                numbers.add(dataEntity.getString("number"));
            }
        }
        return numbers;
    }
}
