/*
 * Keeps the open API caches and dependent records in step with deletes and saves of API list
 * entries. onAddValidators widens the set of entities whose references are ignored.
 * beginOperationTransaction removes dependent rows for deleted APIs, and still sees the stored
 * rows, so it reads each API's old urlformat and evicts caches keyed by it.
 * endOperationTransaction then evicts the caches for the values being written and rebuilds the
 * id-to-URL mapping. Both transaction hooks act only on the operation keys "delete" and "save".
 */
package kd.bos.openapi.opp.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.openapi.base.acl.ApilAclManager;
import kd.bos.openapi.base.util.ApiUriModelCacheUtil;
import kd.bos.openapi.base.util.LocalCacheUtil;
import kd.bos.openapi.base.util.LocalCacheUtils;
import kd.bos.openapi.common.constant.ApiConstant;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 *
 * <p>Title: ApiModelClearCacheOp</p>
 * <p>Description: 删除、编辑后清理缓存插件</p>
 */
public class ApiModelClearCacheOp extends AbstractOperationServicePlugIn {

	/**
	 * Runs while validators are registered, before the operation transaction.
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// Existing entries are kept after the new one, e.g. a prior value "a,b" becomes
		// "openapi_statdata,a,b".
		String original = "openapi_statdata";
		String variables = getOption().getVariables().get("ignorerefentityids");
		if (variables != null) {
			original = original + "," + variables;
        }
		getOption().setVariableValue("ignorerefentityids", original);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		if (CollectionUtil.isEmpty(dataEntities)) {
			return;
		}
		String operationKey = e.getOperationKey();
		if ("delete".equals(operationKey)) {
			// Both local caches are cleared as a whole, not per deleted id.
			LocalCacheUtil.clear(OpenApiData.class);
			LocalCacheUtil.clear("apiserviceId");
			List<Long> idList=new ArrayList<Long>(dataEntities.length);
			for (DynamicObject entity : dataEntities) {
				idList.add(entity.getLong("id"));
				removeApiDependences(entity.getString("id"));
			}
			QFilter qFilter=new QFilter("id","in",idList);
			// One query fetches the stored urlformat of every deleted id, and each URL's model and
			// ACL caches are evicted.
			DynamicObjectCollection apis = QueryServiceHelper.query("openapi_apilist", "urlformat", qFilter.toArray());
			if(null != apis && apis.size()>0) {
				for (DynamicObject dy : apis) {
					ApiUriModelCacheUtil.removeApiModelCache(dy.getString("urlformat"));
					ApilAclManager.removeApiAclModel(dy.getString("urlformat"));
				}
			}
		} else if ("save".equals(operationKey)) {
			// One flag covers the whole batch, so the account-wide guest cache is dropped at most
			// once, if any entity changed allowguest.
			boolean isChangeAllowGuest = false;
			for (DynamicObject entity : dataEntities) {
				Iterable<IDataEntityProperty> props = entity.getDataEntityState().getBizChangedProperties();
				for (IDataEntityProperty prop : props) {
					if (prop.getName().equals("allowguest")) {
						isChangeAllowGuest = true;
						// This break leaves only the property loop; the per-entity cache work
						// below still runs.
						break;
					}
				}
				LocalCacheUtil.clear("ApiObjectFieldName_" + entity.getLong("id"));
				final long id = entity.getLong("id");
				// The stored row still holds the pre-save URL here; a new entity has no row, so
				// null skips the eviction.
				DynamicObject api = QueryServiceHelper.queryOne("openapi_apilist", "urlformat",
						new QFilter("id", "=", id).toArray());
				if (api != null) {
					// 1.如果是修改操作不修改uri，缓存不用删除
					String dburl = api.getString("urlformat");
					// Only a changed URL needs the old URL's caches evicted; the new URL is
					// handled in endOperationTransaction.
					if (!entity.getString("urlformat").equals(dburl)) {
						ApiUriModelCacheUtil.removeApiModelCache(dburl);
						ApilAclManager.removeApiAclModel(dburl);
					}
				}
			}
			if (isChangeAllowGuest) {
				// 触发清除游客所有API访问缓存
				LocalCacheUtils.remove(RequestContext.get().getAccountId());
			}
		}
	}
	
	/**
	 * Runs after the data changes, so the entity values are the ones now stored.
	 */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		if (CollectionUtil.isEmpty(dataEntities)) {
			return;
		}
		String operationKey = e.getOperationKey();
		if ("save".equals(operationKey)) {
			for (DynamicObject entity : dataEntities) {
				ApiUriModelCacheUtil.removeApiModelCache(entity.getString("urlformat"));
				ApilAclManager.removeApiAclModel(entity.getString("urlformat"));
				// Evicts the caches for the saved URL, then rebuilds the id-to-URL entry from the
				// saved values.
				ApiUriModelCacheUtil.removeAndSetApiUriModelCache(entity.getString("id"), entity.getString("urlformat"));
			}
		} else if ("delete".equals(operationKey)) {
			for (DynamicObject entity : dataEntities) {
				// The URL-keyed caches were already evicted in beginOperationTransaction; this
				// removes only the id-keyed entry.
				ApiUriModelCacheUtil.removeApiUriModelCache(entity.getString("id"));
			}
		}
	}

	// 删除API相关依赖数据
	private void removeApiDependences(String id) {
		// A non-positive id is ignored, e.g. one for a record that was never saved.
		long apiId = DataUtil.l(id);
		if (apiId <= 0) {
			return;
		}
		// Joins the operation's transaction, so these deletes commit or roll back with it.
		try (TXHandle handle = TX.required()) {
			try {
				// 第三方应用绑定API跟应用中的API列表
				String sql = "DELETE from t_open_3rdappsapis where fapiserviceid=?";
				// The single-element array is reused for all four deletes, with its parameter
				// replaced before each one.
				SqlParameter[] params = new SqlParameter[1];
				params[0] = new SqlParameter(":Fapiserviceid", Types.BIGINT, apiId);
				DB.execute(DBRoute.basedata, sql, params);
				// 第三方应用中加密接口
				sql = "DELETE from t_open_3rdapps_encryptapi where fapiid=?";
				params[0] = new SqlParameter(":Fapiid", Types.BIGINT, apiId);
				DB.execute(DBRoute.basedata, sql, params);
				// 配置中心
				sql = "DELETE from t_open_rule_config_detail where fapiid=?";
				params[0] = new SqlParameter(":Fapiid", Types.BIGINT, apiId);
				DB.execute(DBRoute.basedata, sql, params);
				// 回调地址
				sql = "DELETE from t_openapi_callback where fapiid=?";
				params[0] = new SqlParameter(":Fapiid", Types.BIGINT, apiId);
				DB.execute(DBRoute.basedata, sql, params);
			} catch (Exception e) {
				// 捕获数据库操作过程中的异常，由BosErrorCode封装后抛出，参数为提示信息，会在前台展示
				handle.markRollback();
				// Wraps any failure into a system error whose message is the operation-failed
				// text, a colon and the cause's message; the rollback mark undoes the earlier
				// deletes.
				throw new KDException(e, BosErrorCode.systemError,
						new Object[] { ApiConstant.OPERATIONFALSEMESSAGE.concat("：") + e.getMessage() });
			}
		}
	}
}
