/*
 * Operation plugin whose pre-transaction hook does nothing, so the operation runs without changes
 * from it.
 */
package kd.bos.openapi.opp.plugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class McpServerRegisterOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
    }
}
