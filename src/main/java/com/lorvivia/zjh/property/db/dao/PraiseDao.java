/*
 * Keeps PraiseBean rows per logged-in account: each write stamps the current login's userID into
 * ownerID, and the lookup filters on that ownerID, so an account only finds its own praise
 * records. A lazily created singleton holds the ORMLite Dao; with no login info, writes are
 * skipped and queries return null.
 */
package com.lorvivia.zjh.property.db.dao;

import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.beans.PraiseBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class PraiseDao {

	private static PraiseDao sInstance;
	private DatabaseHelper mHelper;
	private Dao<PraiseBean, Long> mPraiseDao;

	public static PraiseDao getInstance() {
		if (sInstance == null) {
			sInstance = new PraiseDao();
		}
		return sInstance;
	}

	private PraiseDao() {
		try {
			mHelper = DatabaseHelper.getHelper();
			mPraiseDao = mHelper.getDao(PraiseBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any ownerID the caller set is overwritten; without login info the bean is silently not
	 * written.
	 */
	public synchronized void insertOrUpdate(PraiseBean bean) throws Exception {
		LoginJsonBean loginBean = ZJHPropertyApplication.getInstance()
				.getLoginInfo();
		if (loginBean != null) {
			bean.ownerID = loginBean.userID;
			mPraiseDao.createOrUpdate(bean);
		}
	}

	/**
	 * All four columns must match; returns the first match, or null when nothing matches or no one
	 * is logged in.
	 */
	public PraiseBean query(Long userID, Long targetID, Integer type)
			throws Exception {
		LoginJsonBean loginBean = ZJHPropertyApplication.getInstance()
				.getLoginInfo();
		if (loginBean == null) {
			return null;
		}
		PraiseBean bean = null;
		QueryBuilder<PraiseBean, Long> builder = mPraiseDao.queryBuilder();
		Where<PraiseBean, Long> where = builder.where();
		where.eq("userID", userID).and().eq("targetID", targetID).and()
				.eq("type", type).and().eq("ownerID", loginBean.userID);
		bean = where.queryForFirst();
		return bean;
	}
}
