/*
 * Stand-in for the host platform's add-validators event.
 */
package kd.bos.entity.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.OperationEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs extends OperationEventArgs {
    private final List<AbstractValidator> validators;

    public AddValidatorsEventArgs(String operationKey, DynamicObject[] dataEntities, List<AbstractValidator> validators) {
        super(operationKey, dataEntities);
        this.validators = validators;
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
