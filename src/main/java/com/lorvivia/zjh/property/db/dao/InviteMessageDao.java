/*
 * Reads and writes InviteMessage rows for the logged-in account as a lazily created single
 * instance. Writes stamp ownerID from ZJHPropertyApplication's login info. Lookups and deletes by
 * sender add an ownerID filter, but only while login info exists. Every change is reported to
 * registered DataObservers through the inherited update, as IDOperation entries that carry INSERT,
 * UPDATE or DELETE and the row id. The list variants run inside ORMLite's callBatchTasks. The
 * private ColumnName at the bottom supplies the column names used in queries, including ownerID,
 * which InviteMessage's own list does not declare.
 */
package com.lorvivia.zjh.property.db.dao;

import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.DatabaseHelper;
import com.lorvivia.zjh.property.db.bean.InviteMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class InviteMessageDao extends Observerable{

    private static InviteMessageDao mInstance = null;
    private Dao<InviteMessage, Long> inviteMsgDaoOpe;
    private DatabaseHelper helper;

    /**
     * If getDao throws, the exception is printed and inviteMsgDaoOpe stays null.
     */
    private InviteMessageDao(){
        try {
            helper = DatabaseHelper.getHelper();
            inviteMsgDaoOpe = helper.getDao(InviteMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the instance and later calls share it, so every caller sees the same
     * observer list.
     */
    public static InviteMessageDao getInstance(){
        if(mInstance == null){
            mInstance = new InviteMessageDao();
        }
        return mInstance;
    }

    /**
     * Writes one message and sends one INSERT or UPDATE operation. With no login info the message
     * keeps whatever ownerID it already had. On SQLException nothing is sent.
     */
    public synchronized void insertOrUpdate(final InviteMessage inviteMsg) {
        try {
        	// Login info is read on every call, so after an account switch the new account's ID is
        	// written.
        	LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
            if(loginBean != null)
            {
            	inviteMsg.ownerID = loginBean.userID;
            }
        	Dao.CreateOrUpdateStatus status = inviteMsgDaoOpe.createOrUpdate(inviteMsg);
        	List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
        	DataObserver.IDOperation idOp = new DataObserver.IDOperation();
        	if(status.isCreated())
        	{
        		idOp.operation = DataObserver.DataOperation.INSERT;
        	}
        	else
        	{
        		idOp.operation = DataObserver.DataOperation.UPDATE;
        	}
        	if(inviteMsg.id != null)
    		{
        		idOp.id = inviteMsg.id;
    		}
        	idOps.add(idOp);
        	update(idOps);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the whole list in one batch and then sends a single update with one operation per
     * non-null message, in list order. A null list or one with only nulls still sends an empty
     * list. If the batch throws partway, observers still receive the operations collected before
     * the failure.
     */
    public synchronized void insertOrUpdate(final List<InviteMessage> inviteMsgs) {
    	final List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
        try {
            inviteMsgDaoOpe.callBatchTasks(new Callable<Void>()
            {

                @Override
                public Void call() throws Exception
                {
                	if(inviteMsgs != null)
                	{
    	            	for(InviteMessage msg : inviteMsgs)
    	            	{
    	            		if(msg != null)
    	            		{
    			            	// Read once per message, the same way the single-message
    			            	// insertOrUpdate reads it.
    			            	LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
    				            if(loginBean != null)
    				            {
    				            	msg.ownerID = loginBean.userID;
    				            }
		            		  	Dao.CreateOrUpdateStatus status = inviteMsgDaoOpe.createOrUpdate(msg);
		            		  	DataObserver.IDOperation idOp = new DataObserver.IDOperation();
				              	if(status.isCreated())
				            	{
				            		idOp.operation = DataObserver.DataOperation.INSERT;
				            	}
				            	else
				            	{
				            		idOp.operation = DataObserver.DataOperation.UPDATE;
				            	}
				              	if(msg.id != null)
					    		{
				              		idOp.id = msg.id;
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
       update(idOps);
    }

    /**
     * Notifies only when exactly one row was removed. An unknown id deletes nothing and sends
     * nothing.
     */
    public synchronized void deleteById(final Long id)
    {
    	try
        {
            int count = inviteMsgDaoOpe.deleteById(id);
            if(count == 1)
            {
            	List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
            	DataObserver.IDOperation idOp = new DataObserver.IDOperation();
            	idOp.id = id;
        		idOp.operation = DataObserver.DataOperation.DELETE;
        		idOps.add(idOp);
            	update(idOps);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For each non-null sender ID, deletes that sender's rows for the current owner inside one
     * batch, then sends one update listing a DELETE per ID. The update runs inside the batch
     * callback and only when userIDs is non-null. If anything throws, no notification is sent.
     */
    public synchronized void deleteByUserIDs(final List<Long> userIDs)
    {
        try
        {
        	inviteMsgDaoOpe.callBatchTasks(new Callable<Void>()
            {

                @Override
                public Void call() throws Exception
                {
                	List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
                    if(userIDs != null)
                    {
                    	for(Long fromUserID : userIDs)
                    	{
                    		if(fromUserID != null)
                    		{
                    			// The lookup has to come before the delete, because afterwards the
                    			// row is gone and its id cannot be found. Only the first match's
                    			// id is reported, even when a sender has several rows. With no
                    			// match a DELETE is still added, with a null id.
                    			InviteMessage inviteMsg = queryByFromUserID(fromUserID);
                    			DeleteBuilder<InviteMessage, Long> deleteBuilder = inviteMsgDaoOpe.deleteBuilder();
                    			Where<InviteMessage,Long> where = deleteBuilder.where();
                    			where.eq(ColumnName.FROM_USER_ID, fromUserID);
                                LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
                                // Without login info the delete matches on sender alone, across
                                // all owners.
                                if(loginBean != null)
                                {
                                    where.and();
                                    where.eq(ColumnName.OWNER_ID, loginBean.userID);
                                }
                    			deleteBuilder.delete();
                    			
                    			DataObserver.IDOperation idOp = new DataObserver.IDOperation();
                    			if(inviteMsg != null)
                    			{
                    				idOp.id = inviteMsg.id;
                    			}
                        		idOp.operation = DataObserver.DataOperation.DELETE;
                        		idOps.add(idOp);
                    		}
                    	}
                        update(idOps);
                    }
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the messages in the order of ids. Null ids and ids with no row are skipped, and a
     * repeated id yields the same row twice. The result is never null; on an exception it holds
     * whatever was gathered so far.
     */
    public List<InviteMessage> query(final List<Long> ids)
    {
    	 final List<InviteMessage> retValue = new ArrayList<InviteMessage>();
        try
        {
            inviteMsgDaoOpe.callBatchTasks(new Callable<Void>()
            {

                @Override
                public Void call() throws Exception
                {
                	if(ids != null)
                	{
    	            	for(Long id : ids)
    	            	{
    	            		if(id != null)
    	            		{
    		            		// Resolves to this class's query(Long).
    		            		InviteMessage msg = query(id);
    		            		if(msg != null)
    		            		{
    		            			retValue.add(msg);
    		            		}
    	            		}
    	            	}
                	}
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public InviteMessage query(Long id)
    {
        try
        {
            return inviteMsgDaoOpe.queryForId(id);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns the current owner's messages. It returns null, not an empty list, when no one is
     * logged in or the query throws, so callers must check for null.
     */
    public List<InviteMessage> query()
    {
    	 try
         {
    		 LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
    		 QueryBuilder<InviteMessage,Long> queryBuilder = inviteMsgDaoOpe.queryBuilder();
    		 Where<InviteMessage,Long> where = queryBuilder.where();
    		 if(loginBean != null)
             {
    			 where.eq(ColumnName.OWNER_ID, loginBean.userID);
    			 return where.query();
             }
         }
         catch (SQLException e)
         {
             e.printStackTrace();
         }
         return null;
    }

    /**
     * Returns the first row from this sender, narrowed to the current owner when login info
     * exists. It returns null when none matches or the query throws.
     */
    public InviteMessage queryByFromUserID(Long fromUserID)
    {
        try
        {
            QueryBuilder<InviteMessage, Long> builder = inviteMsgDaoOpe.queryBuilder();
            Where<InviteMessage, Long> where = builder.where();
            where.eq(ColumnName.FROM_USER_ID, fromUserID);
            LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
            if(loginBean != null)
            {
                where.and();
                where.eq(ColumnName.OWNER_ID, loginBean.userID);
            }
            return where.queryForFirst();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public void deleteByFromUserID(Long fromUserID)
    {
    	// Notifies observers by default.
    	deleteByFromUserID(fromUserID, true);
    }
    
    /**
     * Deletes every row from this sender for the current owner. When notify is false the rows are
     * removed and observers are not told. When notify is true, one DELETE is sent carrying the id
     * of the row found beforehand, or a null id if there was none.
     */
    public void deleteByFromUserID(Long fromUserID,boolean notify)
    {
    	try
        {
    		InviteMessage inviteMsg = queryByFromUserID(fromUserID);
        	DeleteBuilder<InviteMessage, Long> deleteBuilder = inviteMsgDaoOpe.deleteBuilder();
        	Where<InviteMessage,Long> where = deleteBuilder.where();
        	where.eq(ColumnName.FROM_USER_ID, fromUserID);
            LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
            if(loginBean != null)
            {
                where.and();
                where.eq(ColumnName.OWNER_ID, loginBean.userID);
            }
        	deleteBuilder.delete();
        	if(notify)
        	{
    			List<DataObserver.IDOperation> idOps = new ArrayList<DataObserver.IDOperation>();
    			DataObserver.IDOperation idOp = new DataObserver.IDOperation();
    			if(inviteMsg != null)
    			{
    				idOp.id = inviteMsg.id;
    			}
        		idOp.operation = DataObserver.DataOperation.DELETE;
        		idOps.add(idOp);
    			update(idOps);
        	}
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inside this class, ColumnName refers to this nested class and not to
     * InviteMessage.ColumnName. OWNER_ID must match the column behind the ownerID field that the
     * insert methods set.
     */
    private static class ColumnName
    {
        public final static String FROM_USER_ID = InviteMessage.ColumnName.FROM_USER_ID;
        public final static String OWNER_ID = "ownerID";
    }
}
