/*
 * Wraps an ORMLite Dao for OpenDoorRecordBean rows keyed by Long, giving single and batched
 * insert-or-update, delete by id, read-all and clear-all operations. The batch methods run their
 * loops inside callBatchTasks and reuse the single-row methods, which skip null beans and ids;
 * every method except the constructor passes database errors on to the caller.
 */
package com.lorvivia.zjh.property.db.dao;

import com.lorvivia.zjh.property.beans.OpenDoorRecordBean;
import com.lorvivia.zjh.property.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class OpenRecordDao {

	private Dao<OpenDoorRecordBean, Long> mOrmliteDao;

	public OpenRecordDao() {
		try {
			mOrmliteDao = DatabaseHelper.getHelper().getDao(
					OpenDoorRecordBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null list does nothing and null entries are skipped, so [a, null, b] writes two rows, all
	 * inside one callBatchTasks call.
	 */
	public void batchInsertOrUpdate(final List<OpenDoorRecordBean> beans) throws Exception {
		if (beans != null) {
			mOrmliteDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (OpenDoorRecordBean bean : beans) {
						if (bean != null) {
							insertOrUpdate(bean);
						}
					}
					return null;
				}
			});
		}
	}
	
	/**
	 * Same pattern as batchInsertOrUpdate: ids [3, null, 7] delete rows 3 and 7, and a null list
	 * does nothing.
	 */
	public void batchDeleteById(final List<Long> ids) throws Exception {
		if (ids != null) {
			mOrmliteDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (Long id : ids) {
						if (id != null) {
							deleteById(id);
						}
					}
					return null;
				}
			});
		}
	}

	public void insertOrUpdate(OpenDoorRecordBean bean) throws Exception {
		if (bean != null)
			mOrmliteDao.createOrUpdate(bean);
	}

	public void deleteById(Long id) throws Exception {
		if (id != null) {
			mOrmliteDao.deleteById(id);
		}
	}

	public List<OpenDoorRecordBean> queryAll() throws Exception {
		List<OpenDoorRecordBean> retvalue = mOrmliteDao.queryForAll();
		return retvalue;
	}
	
	/**
	 * Reads every row first and then deletes them one at a time.
	 */
	public void removeAll() throws Exception {
		List<OpenDoorRecordBean> records = mOrmliteDao.queryForAll();
		for (OpenDoorRecordBean openDoorRecordBean : records) {
			mOrmliteDao.delete(openDoorRecordBean);
		}
	}
}
