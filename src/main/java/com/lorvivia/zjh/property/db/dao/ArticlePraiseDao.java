/*
 * Wraps ORMLite access to the ArticlePraise table as a lazily created single instance.
 * insertOrUpdate writes a row and then passes one INSERT or UPDATE operation to the DataObservers
 * registered through the inherited Observerable. queryIfPraised reports whether a user already has
 * a row for an article.
 */
package com.lorvivia.zjh.property.db.dao;

import com.lorvivia.zjh.property.db.DatabaseHelper;
import com.lorvivia.zjh.property.db.bean.ArticlePraise;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticlePraiseDao extends Observerable
{

    private static ArticlePraiseDao mInstance = null;
    private Dao<ArticlePraise, Long> articlePraiseDao;
    private DatabaseHelper helper;

    /**
     * If getDao throws, the exception is only printed and articlePraiseDao stays null.
     */
    private ArticlePraiseDao()
    {
        try
        {
            helper = DatabaseHelper.getHelper();
            articlePraiseDao = helper.getDao(ArticlePraise.class);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call. Later calls return that same object, so observers
     * registered on it keep receiving changes.
     */
    public static ArticlePraiseDao getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ArticlePraiseDao();
        }
        return mInstance;
    }

    /**
     * createOrUpdate inserts when the object's id is null or matches no row, and updates
     * otherwise. The status it returns picks INSERT or UPDATE. Observers are told only after the
     * write succeeds; a SQLException is printed and no one is notified.
     */
    public synchronized void insertOrUpdate(final ArticlePraise articlePraise)
    {
        try
        {
        	Dao.CreateOrUpdateStatus status = articlePraiseDao.createOrUpdate(articlePraise);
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
        	// An object that has no id is still reported, with a null id in the operation.
        	if(articlePraise.id != null)
    		{
        		idOp.id = articlePraise.id;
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
     * Returns true when at least one row matches both IDs. It returns false when none matches and
     * also when a SQLException occurs, so a database error reads as "not praised". The literal
     * column names must match ArticlePraise's columns.
     */
    public boolean queryIfPraised(Long userID, Long articleID)
    {
        try
        {
            QueryBuilder<ArticlePraise, Long> queryBuilder = articlePraiseDao.queryBuilder();
            Where<ArticlePraise, Long> where = queryBuilder.where();
            where.eq("userID", userID).and().eq("articleID", articleID);
            ArticlePraise praise = where.queryForFirst();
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
