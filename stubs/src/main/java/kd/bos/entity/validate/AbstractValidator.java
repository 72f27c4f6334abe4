/*
 * Stand-in for the host platform's validator.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateType;
    private final List<String> errorMessages = new ArrayList<>();

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public abstract void validate();

    /**
     * Here the entity argument is ignored, while the platform ties each message to its entity.
     */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.add(message);
    }

    // Validates the entities and gives the error messages added.
    public List<String> run(DynamicObject[] entities) {
        dataEntities = Arrays.stream(entities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        errorMessages.clear();
        validate();
        return errorMessages;
    }
}
