/*
 * Fails save validation for every entity whose "usage" value is "validate". It assigns the code
 * "validate error" to the AttTimeout error code, attaches it to the entity and adds a matching
 * message.
 */
package kd.bos.openapi.opp.plugin;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidataErrorCode;

public class OpenApiUnittestValidator extends AbstractValidator {
	@Override
	public void validate() {
		String operateType = getOperateType();
		if ("save".equals(operateType)) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				Object value = dataEntity.getValue("usage");
				if ("validate".equals(value)) {
					ValidataErrorCode validataErrorCode = ValidataErrorCode.AttTimeout;
					validataErrorCode.setCode("validate error");
					dataEntity.setValidataErrorCode(validataErrorCode);
					addErrorMessage(dataEntity, "validate error");
				}
			}
		}
	}
}
