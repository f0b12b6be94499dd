/*
 * Wraps ORMLite access to the CommentPraise table as a lazily created single instance.
 * insertOrUpdate writes one row and then passes one INSERT or UPDATE operation to observers
 * through the inherited update. queryIfPraised checks whether a given user already has a row for a
 * comment.
 */
package com.lorvivia.zjh.property.db.dao;

import com.lorvivia.zjh.property.db.DatabaseHelper;
import com.lorvivia.zjh.property.db.bean.CommentPraise;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommentPraiseDao extends Observerable
{

    private static CommentPraiseDao mInstance = null;
    private Dao<CommentPraise, Long> commentPraiseDao;
    private DatabaseHelper helper;

    /**
     * On SQLException the error is only printed and commentPraiseDao is left null.
     */
    private CommentPraiseDao()
    {
        try
        {
            helper = DatabaseHelper.getHelper();
            commentPraiseDao = helper.getDao(CommentPraise.class);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds the instance. Every later call returns it, along with the observers
     * registered on it.
     */
    public static CommentPraiseDao getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CommentPraiseDao();
        }
        return mInstance;
    }

    /**
     * createOrUpdate creates the row when the id is null or not found, and otherwise updates it.
     * The returned status decides INSERT or UPDATE. Observers are notified only after a successful
     * write; on SQLException nothing is sent.
     */
    public synchronized void insertOrUpdate(final CommentPraise commentPraise)
    {
        try
        {
        	Dao.CreateOrUpdateStatus status = commentPraiseDao.createOrUpdate(commentPraise);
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
        	// The operation keeps a null id when the object has none, and it is still sent.
        	if(commentPraise.id != null)
    		{
        		idOp.id = commentPraise.id;
    		}
        	idOps.add(idOp);
        	update(idOps);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if any row matches both userID and commentID. It returns false for no match and
     * also when the query throws. The quoted column names have to match CommentPraise's columns.
     */
    public boolean queryIfPraised(Long userID, Long commentID)
    {
        try
        {
            QueryBuilder<CommentPraise, Long> queryBuilder = commentPraiseDao.queryBuilder();
            Where<CommentPraise, Long> where = queryBuilder.where();
            where.eq("userID", userID).and().eq("commentID", commentID);
            CommentPraise praise = where.queryForFirst();
            if(praise != null)
            {
                return true;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return false;
    }

}
