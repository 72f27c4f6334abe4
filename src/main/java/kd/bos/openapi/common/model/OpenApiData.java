/*
 * Open API data; its class names a local cache region.
 */
package kd.bos.openapi.common.model;

public class OpenApiData {
}
