-- The tables that the plug-ins touch.
CREATE TABLE openapi_apilist (id BIGINT PRIMARY KEY, urlformat VARCHAR(255));
CREATE TABLE t_open_3rdappsapis (fapiserviceid BIGINT);
CREATE TABLE t_open_3rdapps_encryptapi (fapiid BIGINT);
CREATE TABLE t_open_rule_config_detail (fapiid BIGINT);
CREATE TABLE t_openapi_callback (fapiid BIGINT);
CREATE TABLE t_open_rest_auth_entry (fopen_rest_api BIGINT);
CREATE TABLE t_open_rest_rule_detail (frest_apiid BIGINT);
