/*
 * Stand-in for the host platform's operation service: runs an operation's validators and
 * plug-in hooks in the host's order, the begin and end hooks in one transaction.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.open.v3.core.engine.RouteRegistry;
import kd.bos.openapi.base.util.ApiUriModelCacheUtil;
import kd.bos.openapi.opp.plugin.ApiModelClearCacheOp;
import kd.bos.openapi.opp.plugin.OpenApiUnittestValidator;
import kd.bos.openapi.opp.plugin.RouteRegistryOp;

public class OperationRunner {
    // Gives the messages that stopped the operation, if any.
    public static List<String> run(String operationKey, DynamicObject[] dataEntities, OperateOption option,
            List<AbstractValidator> validators, AbstractOperationServicePlugIn... plugIns) {
        validators.forEach(v -> v.setOperateType(operationKey));
        List<AbstractOperationServicePlugIn> plugInList = Arrays.asList(plugIns);
        // Nothing here reads the field keys that plug-ins add, while the platform loads those
        // fields for the entities.
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugInList.forEach(p -> {
            p.setOption(option);
            p.onPreparePropertys(prepare);
        });
        AddValidatorsEventArgs add = new AddValidatorsEventArgs();
        // These args hold nothing here, so only the validators passed in run; on the platform, a
        // plug-in's onAddValidators can add its own validators.
        plugInList.forEach(p -> p.onAddValidators(add));
        List<String> messages = new ArrayList<>();
        validators.forEach(v -> messages.addAll(v.run(dataEntities)));
        if (!messages.isEmpty()) {
            return messages;
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, dataEntities);
        plugInList.forEach(p -> p.beforeExecuteOperationTransaction(before));
        if (before.isCancel()) {
            return Collections.singletonList(before.getCancelMessage());
        }
        try (TXHandle handle = TX.required()) {
            try {
                plugInList.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities)));
                plugInList.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(operationKey, dataEntities)));
            } catch (RuntimeException e) {
                handle.markRollback();
                throw e;
            }
        }
        return messages;
    }

    // The example: an API saved, enabled without its app, then deleted.
    public static void main(String[] args) {
        DB.run("insert into openapi_apilist values (?, ?)", 1L, "/old");
        DB.run("insert into t_open_3rdappsapis values (?)", 1L);
        ApiUriModelCacheUtil.API_MODELS.put("/old", "model");
        RouteRegistry.HANDLERS.put("/new", "handler");
        DynamicObject api = new DynamicObject();
        api.set("id", 1L);
        api.set("number", "A001");
        api.set("urlformat", "/new");
        DynamicObject[] apis = { api };
        List<AbstractValidator> validators = Collections.singletonList(new OpenApiUnittestValidator());
        System.out.println("save " + run("save", apis, new OperateOption(), validators, new ApiModelClearCacheOp())
                + " models " + ApiUriModelCacheUtil.API_MODELS + " URLs " + ApiUriModelCacheUtil.API_URIS);
        System.out.println("enable " + run("enable", apis, new OperateOption(), validators, new RouteRegistryOp())
                + " handlers " + RouteRegistry.HANDLERS);
        System.out.println("delete " + run("delete", apis, new OperateOption(), validators, new ApiModelClearCacheOp())
                + " rows " + DB.run("select * from t_open_3rdappsapis").size() + " URLs " + ApiUriModelCacheUtil.API_URIS);
    }
}
