/*
 * The plug-ins run through the host's order: each operation, then the branches it rests on.
 */
package kd.bos.openapi.opp.plugin;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static kd.bos.open.v3.core.engine.RouteRegistry.HANDLERS;
import static kd.bos.openapi.base.acl.ApilAclManager.ACL_MODELS;
import static kd.bos.openapi.base.util.ApiUriModelCacheUtil.API_MODELS;
import static kd.bos.openapi.base.util.ApiUriModelCacheUtil.API_URIS;
import static kd.bos.openapi.base.util.LocalCacheUtil.REGIONS;
import static kd.bos.openapi.base.util.LocalCacheUtils.GUEST_ACCESS;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.OperateOption;
import kd.bos.entity.plugin.OperationRunner;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.model.OpenApiData;

/**
 * Runs the OpenAPI operation plug-ins through OperationRunner against H2 tables and the static
 * caches, then checks what each operation leaves behind: remaining rows, remaining cache keys, the
 * ignorerefentityids variable and the returned messages. setUp fills every table and cache before
 * each test. It only puts entries and never clears a map, so an entry a test adds, such as the URL
 * of API 3, is still there for later tests.
 */
public class OperationPlugInsTest {
    /**
     * Order matters to the index-based asserts: ApiModelClearCacheOp's delete is checked on tables
     * 0 to 3, and RestApiDeleteOp's on 4 and 5.
     */
    private static final String[] TABLES = { "t_open_3rdappsapis", "t_open_3rdapps_encryptapi",
            "t_open_rule_config_detail", "t_openapi_callback", "t_open_rest_auth_entry", "t_open_rest_rule_detail" };
    /**
     * JUnit makes a new instance per test, so each test starts with an option that has no
     * variables.
     */
    private final OperateOption option = new OperateOption();

    @Before
    public void setUp() {
        // API 1 is stored with URL /a, which is the old URL in the save tests.
        DB.run("delete from openapi_apilist");
        DB.run("insert into openapi_apilist values (?, ?)", 1L, "/a");
        for (String table : TABLES) {
            DB.run("delete from " + table);
            // Each dependent table gets rows 0, 1 and 2, so deleting API 1 should leave exactly 0
            // and 2.
            DB.run("insert into " + table + " values (?), (?), (?)", 0L, 1L, 2L);
        }
        // /a belongs to API 1 and /b to no API, so the asserts can tell evicted URLs from kept
        // ones.
        for (String url : asList("/a", "/b")) {
            API_MODELS.put(url, url);
            ACL_MODELS.put(url, url);
        }
        API_URIS.put("1", "/a");
        // The delete test expects only ApiObjectFieldName_1 to survive, and the save test expects
        // one of the three to go.
        for (String region : asList(OpenApiData.class.getName(), "apiserviceId", "ApiObjectFieldName_1")) {
            REGIONS.put(region, emptyMap());
        }
        RequestContext.get().setAccountId("account");
        GUEST_ACCESS.put("account", "");
        HANDLERS.put("/r", "");
    }

    /**
     * Names and values alternate: entity("id", 1L, "urlformat", "/b") sets id to 1 and urlformat
     * to /b, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject entity(Object... namesAndValues) {
        DynamicObject entity = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entity.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return entity;
    }

    /**
     * Column names must be lowercase, because DB.run stores each label lowercased.
     */
    private static List<Object> column(String table, String name) {
        return DB.run("select * from " + table).stream().map(row -> row.get(name)).collect(Collectors.toList());
    }

    /**
     * Returns an empty list when the operation went through.
     */
    private List<String> run(String operationKey, AbstractOperationServicePlugIn plugIn, DynamicObject... entities) {
        return OperationRunner.run(operationKey, entities, option, singletonList(new OpenApiUnittestValidator()), plugIn);
    }

    @Test
    public void apiListDeleteRemovesDependentRowsAndEvictsCaches() {
        // With a value set beforehand, the delete is expected to put openapi_statdata in front of
        // it rather than replace it.
        option.setVariableValue("ignorerefentityids", "x");
        assertEquals(emptyList(), run("delete", new ApiModelClearCacheOp(), entity("id", 1L)));
        for (int i = 0; i < 4; i++) {
            // Table 0 links to the API through fapiserviceid, and tables 1 to 3 through fapiid.
            assertEquals(asList(0L, 2L), column(TABLES[i], i == 0 ? "fapiserviceid" : "fapiid"));
        }
        assertEquals("openapi_statdata,x", option.getVariables().get("ignorerefentityids"));
        assertEquals(singleton("ApiObjectFieldName_1"), REGIONS.keySet());
        // /a was API 1's URL, so only /b keeps its model and ACL entries.
        assertEquals(singleton("/b"), API_MODELS.keySet());
        assertEquals(singleton("/b"), ACL_MODELS.keySet());
        // This map held only API 1, so it ends empty.
        assertEquals(emptyMap(), API_URIS);
    }

    @Test
    public void apiListSaveEvictsOldAndSavedUrlsAndMapsIdToSavedUrl() {
        // The stored row puts API 1 at /a, while the saved entity says /b and allows guests.
        assertEquals(emptyList(), run("save", new ApiModelClearCacheOp(), entity("id", 1L, "urlformat", "/b", "allowguest", true)));
        // Both the old /a and the saved /b lose their model and ACL entries.
        assertEquals(emptyMap(), API_MODELS);
        assertEquals(emptyMap(), ACL_MODELS);
        assertEquals("/b", API_URIS.get("1"));
        assertEquals(2, REGIONS.size());
        assertTrue(GUEST_ACCESS.isEmpty());
        // No value was set beforehand, so the variable holds only openapi_statdata.
        assertEquals("openapi_statdata", option.getVariables().get("ignorerefentityids"));
    }

    @Test
    public void apiListSaveKeepsOldUrlCachesWhenUrlUnchangedOrNew() {
        List<Boolean> cachedAtBegin = new ArrayList<>();
        // The spy is added after ApiModelClearCacheOp, so its begin hook sees the caches as that
        // plug-in's begin hook left them.
        AbstractOperationServicePlugIn spy = new AbstractOperationServicePlugIn() {
            @Override
            public void beginOperationTransaction(BeginOperationTransactionArgs e) {
                cachedAtBegin.add(API_MODELS.containsKey("/a") && ACL_MODELS.containsKey("/a"));
            }
        };
        // API 1 keeps its stored URL /a, and API 3 has no row in openapi_apilist.
        DynamicObject[] apis = { entity("id", 1L, "urlformat", "/a"), entity("id", 3L, "urlformat", "/c") };
        assertEquals(emptyList(), OperationRunner.run("save", apis, option, emptyList(), new ApiModelClearCacheOp(), spy));
        // A single true entry means /a was still cached after ApiModelClearCacheOp's begin hook.
        assertEquals(singletonList(true), cachedAtBegin);
        // After the run /a, API 1's saved URL, is gone while /b stays.
        assertEquals(singleton("/b"), API_MODELS.keySet());
        assertEquals("/c", API_URIS.get("3"));
        // Neither entity sets allowguest, so the account's guest entry stays.
        assertEquals(singleton("account"), GUEST_ACCESS.keySet());
    }

    @Test
    public void restApiDeleteRemovesAuthAndRuleRows() {
        option.setVariableValue("ignorerefentityids", "x");
        // Deleting APIs 1 and 0 is expected to leave rows 0 and 2, so id 0 removes no rows.
        assertEquals(emptyList(), run("delete", new RestApiDeleteOp(), entity("id", 1L), entity("id", 0L)));
        // The four entity names go in front of the value set beforehand.
        assertEquals("third_app,openapi_limit_strategy,open_rest_api_stat_sum,open_rest_api_stat_snap,x",
                option.getVariables().get("ignorerefentityids"));
        assertEquals(asList(0L, 2L), column(TABLES[4], "fopen_rest_api"));
        assertEquals(asList(0L, 2L), column(TABLES[5], "frest_apiid"));
    }

    // A missing table, or a later hook, fails the delete of API 1, and its deletes roll back.
    @Test
    public void failingDeletesRollBackThatApi() {
        for (AbstractOperationServicePlugIn plugIn : asList(new ApiModelClearCacheOp(), new RestApiDeleteOp())) {
            // The last table of each plug-in's group in TABLES is made missing, so the row counts
            // at the end show whether any of that plug-in's deletes stayed.
            String missing = plugIn instanceof RestApiDeleteOp ? TABLES[5] : TABLES[3];
            DB.run("alter table " + missing + " rename to missing");
            try {
                run("delete", plugIn, entity("id", 1L));
                fail();
            } catch (KDException e) {
                // The expected message is ApiConstant.OPERATIONFALSEMESSAGE, a full-width colon,
                // then the message of the SQL failure that caused it.
                assertEquals("操作失败：" + e.getCause().getMessage(), e.getMessage());
            } finally {
                // The table is renamed back in finally, so a failed assert does not leave it
                // missing for later tests.
                DB.run("alter table missing rename to " + missing);
            }
        }
        // This plug-in is added last, so it throws after both other plug-ins' end hooks inside the
        // same transaction, which OperationRunner then marks for rollback.
        AbstractOperationServicePlugIn failing = new AbstractOperationServicePlugIn() {
            @Override
            public void endOperationTransaction(EndOperationTransactionArgs e) {
                throw new IllegalStateException();
            }
        };
        try {
            OperationRunner.run("delete", new DynamicObject[] { entity("id", 1L) }, option,
                    singletonList(new OpenApiUnittestValidator()), new ApiModelClearCacheOp(), new RestApiDeleteOp(), failing);
            fail();
        } catch (IllegalStateException e) {
        }
        // Three rows remain everywhere: neither the failed deletes nor those undone by the
        // throwing hook kept a change.
        for (String table : TABLES) {
            assertEquals(3, DB.run("select * from " + table).size());
        }
    }

    @Test
    public void enableAndDisableClearHandlersOnceEveryApiHasItsApp() {
        List<String> fieldKeys = new ArrayList<>();
        // The spy runs after RouteRegistryOp on the same event args, so it sees the field keys
        // that plug-in added.
        AbstractOperationServicePlugIn spy = new AbstractOperationServicePlugIn() {
            @Override
            public void onPreparePropertys(PreparePropertysEventArgs e) {
                fieldKeys.addAll(e.getFieldKeys());
            }
        };
        DynamicObject withApp = entity("number", "A003", "app", new DynamicObject());
        // A001 and A002 have no app and A003 has one; the message names the two without one, in
        // entity order, and the handler stays.
        DynamicObject[] apis = { entity("number", "A001"), withApp, entity("number", "A002") };
        assertEquals(singletonList("启用失败，编码为[A001, A002]的API未选择“所属应用”。"),
                OperationRunner.run("enable", apis, option, emptyList(), new RouteRegistryOp(), spy));
        assertEquals(singletonList("app"), fieldKeys);
        assertEquals(1, HANDLERS.size());
        // With its only API carrying an app, the enable clears every handler.
        assertEquals(emptyList(), run("enable", new RouteRegistryOp(), withApp));
        assertTrue(HANDLERS.isEmpty());
        HANDLERS.put("/r", "");
        // Disable clears the handlers even though this API has no app.
        assertEquals(emptyList(), run("disable", new RouteRegistryOp(), entity("number", "A001")));
        assertTrue(HANDLERS.isEmpty());
        HANDLERS.put("/r", "");
        // An app that is a String rather than a DynamicObject gives a message starting with the
        // ClassCastException class name, and the handlers stay.
        List<String> messages = run("enable", new RouteRegistryOp(), entity("app", "x"));
        assertTrue(messages.get(0).startsWith(ClassCastException.class.getName()));
        assertEquals(1, HANDLERS.size());
    }

    @Test
    public void validatorStopsASaveOfEntitiesForValidation() {
        // Two entities, one with usage validate, give a single message, and the save stops.
        assertEquals(singletonList("validate error"),
                run("save", new McpServerRegisterOp(), entity("usage", "validate"), entity("usage", "other")));
        // After the run, AttTimeout's code holds that same message.
        assertEquals("validate error", ValidataErrorCode.AttTimeout.getCode());
        // The same entity goes through on delete.
        assertEquals(emptyList(), run("delete", new McpServerRegisterOp(), entity("usage", "validate")));
    }

    @Test
    public void mcpServerRegisterRunsThrough() {
        // A save with no entities goes through without messages.
        assertEquals(emptyList(), run("save", new McpServerRegisterOp()));
    }
}
