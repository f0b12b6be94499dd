/*
 * Stores User rows through ORMLite, scoping them to the logged-in account via ownerID and
 * reporting inserts, updates and deletes to observers through the inherited update method as lists
 * of DataObserver.IDOperation. SQL errors are caught and printed rather than thrown. The list
 * insert matches incoming users to stored ones by userID, carrying over the primary key and unread
 * count, while batch deletes go through deleteByUserID with notification off and report once at
 * the end. Lookups by primary key ignore ownerID; lookups by userID and the full query apply it
 * when login info exists.
 */
package com.lorvivia.zjh.property.db.dao;

import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.DatabaseHelper;
import com.lorvivia.zjh.property.db.bean.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UserDao extends Observerable {

	private DatabaseHelper helper;
	private Dao<User, Long> userDaoOpe;
	private static UserDao mInstance;

	public static UserDao getInstance() {
		if (mInstance == null) {
			mInstance = new UserDao();
		}
		return mInstance;
	}

	private UserDao() {
		try {
			helper = DatabaseHelper.getHelper();
			userDaoOpe = helper.getDao(User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * createOrUpdate reports whether a row was created, which picks INSERT or UPDATE for the
	 * one-entry notification; the id is copied only when non-null.
	 */
	public synchronized void insertOrUpdate(User user) {
		try {
			LoginJsonBean loginBean = ZJHPropertyApplication.getInstance()
					.getLoginInfo();
			if (loginBean != null) {
				user.ownerID = loginBean.userID;
			}
			Dao.CreateOrUpdateStatus status = userDaoOpe.createOrUpdate(user);

			List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
			DataObserver.IDOperation idOp = new DataObserver.IDOperation();
			if (status.isCreated()) {
				idOp.operation = DataObserver.DataOperation.INSERT;
			} else {
				idOp.operation = DataObserver.DataOperation.UPDATE;
			}
			if (user.id != null) {
				idOp.id = user.id;
			}
			idOps.add(idOp);

			update(idOps);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void insertOrUpdate(final List<User> users) {
		final List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
		try {
			userDaoOpe.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					if (users != null) {
						for (User user : users) {
							if (user != null) {
								// Copying the stored primary key makes createOrUpdate update that
								// row instead of adding a second one, and the stored
								// unReadMsgCount replaces the incoming value for users already
								// present.
								User existUser = queryByUserID(user.userID);
								if (existUser != null) {
									user.id = existUser.id;
									user.unReadMsgCount = existUser.unReadMsgCount;
								}
								
								LoginJsonBean loginBean = ZJHPropertyApplication
										.getInstance().getLoginInfo();
								if (loginBean != null) {
									user.ownerID = loginBean.userID;
								}
								Dao.CreateOrUpdateStatus status = userDaoOpe
										.createOrUpdate(user);
								DataObserver.IDOperation idOp = new DataObserver.IDOperation();
								if (status.isCreated()) {
									idOp.operation = DataObserver.DataOperation.INSERT;
								} else {
									idOp.operation = DataObserver.DataOperation.UPDATE;
								}
								if (user.id != null) {
									idOp.id = user.id;
								}
								idOps.add(idOp);
							}
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Observers get the operations collected during the batch, even if it stopped on an
		// exception; a null or empty input sends an empty list.
		update(idOps);
	}

	public synchronized void deleteById(Long id) {
		try {
			// Notifies only when exactly one row was removed, so deleting an absent id sends
			// nothing.
			if (userDaoOpe.deleteById(id) == 1) {
				List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
				DataObserver.IDOperation idOp = new DataObserver.IDOperation();
				idOp.id = id;
				idOp.operation = DataObserver.DataOperation.DELETE;
				idOps.add(idOp);
				update(idOps);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteByUserIDs(final List<Long> userIDs) {
		try {
			userDaoOpe.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
					if (userIDs != null) {
						for (Long userID : userIDs) {
							if (userID != null) {
								// notify is false so each delete is not reported on its own; all
								// of them go out in the single update call below.
								Long id = deleteByUserID(userID, false);
								if (id != null) {
									DataObserver.IDOperation idOp = new DataObserver.IDOperation();
									idOp.id = id;
									idOp.operation = DataObserver.DataOperation.DELETE;
									idOps.add(idOp);
								}
							}
						}
					}
					update(idOps);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The row is read before deleting so its primary key is still known afterwards; that key is
	 * both the DELETE notification id and the return value, and null is returned when no row
	 * matched or an SQL error occurred.
	 */
	public synchronized Long deleteByUserID(Long userID, boolean notify) {
		try {
			User user = queryByUserID(userID);
			DeleteBuilder<User, Long> deleteBuilder = userDaoOpe
					.deleteBuilder();
			Where<User, Long> where = deleteBuilder.where();
			where.eq("userID", userID);
			LoginJsonBean loginBean = ZJHPropertyApplication.getInstance()
					.getLoginInfo();
			if (loginBean != null) {
				where.and();
				where.eq("ownerID", loginBean.userID);
			}
			deleteBuilder.delete();

			if (notify && user != null) {
				List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
				DataObserver.IDOperation idOp = new DataObserver.IDOperation();
				if (user != null) {
					idOp.id = user.id;
					idOp.operation = DataObserver.DataOperation.DELETE;
				}
				idOps.add(idOp);
				update(idOps);
			}
			if (user != null) {
				return user.id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each non-null id goes through query(Long) inside one batch and missing rows are left out, so
	 * ids [1, 2] with only 1 stored give a one-element list; the result is never null.
	 */
	public List<User> query(final List<Long> ids) {
		final List<User> retValue = new ArrayList<User>();
		try {
			userDaoOpe.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					if (ids != null) {
						for (Long id : ids) {
							if (id != null) {
								User user = query(id);
								if (user != null) {
									retValue.add(user);
								}
							}
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

	public User query(Long id) {
		User user = null;
		try {
			user = userDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * With login info only this account's rows are returned, otherwise every row; null on SQL
	 * error.
	 */
	public List<User> query() {
		List<User> list = null;
		try {
			QueryBuilder<User, Long> builder = userDaoOpe.queryBuilder();
			Where<User, Long> where = builder.where();
			LoginJsonBean loginBean = ZJHPropertyApplication.getInstance()
					.getLoginInfo();
			if (loginBean != null) {
				where.eq("ownerID", loginBean.userID);
			}
			list = loginBean != null ? where.query() : userDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * First row with this userID for the current account, or for any account when not logged in;
	 * null if none.
	 */
	public User queryByUserID(Long userID) {
		User user = null;
		try {
			QueryBuilder<User, Long> queryBuilder = userDaoOpe.queryBuilder();
			Where<User, Long> where = queryBuilder.where();
			where.eq("userID", userID);
			LoginJsonBean loginBean = ZJHPropertyApplication.getInstance()
					.getLoginInfo();
			if (loginBean != null) {
				where.and();
				where.eq("ownerID", loginBean.userID);
			}
			user = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}
}
