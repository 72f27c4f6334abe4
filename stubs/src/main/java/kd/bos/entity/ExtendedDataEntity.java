/*
 * Stand-in for the host platform's entity under validation.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ValidataErrorCode;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private ValidataErrorCode validataErrorCode;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValidataErrorCode(ValidataErrorCode validataErrorCode) {
        this.validataErrorCode = validataErrorCode;
    }
}
