/*
 * Common constants of the REST APIs.
 */
package kd.bos.open.v3.core.model.api;

public interface RestApiCommonConst {
}
