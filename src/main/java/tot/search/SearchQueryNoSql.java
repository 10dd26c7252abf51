package tot.search;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeFilter;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;

import tot.bean.DataField;
import tot.global.Sysconfig;
import tot.search.filter.CombineFilter;
import tot.search.filter.IntegerFilter;

/**
 * Searches for articles per:
 *
 * <ul>
 * <li>member</li>
 * <li>category</li>
 * <li>Article's related field</li>
 * </ul>
 * <p>
 */
public class SearchQueryNoSql {
    private static Log log = LogFactory.getLog(SearchQuery.class);

    public static final int SEARCH_ANY_DATE = 0;
    public static final int SEARCH_NEWER = 1;
    public static final int SEARCH_OLDER = 2;

    public static final int SEARCH_ONLY_TITLE = 1;
    public static final int SEARCH_ONLY_BODY = 2;

    public static final int SEARCH_SORT_DEFAULT = 0;
    public static final int SEARCH_SORT_TIME_DESC = 1;
    public static final int SEARCH_SORT_TIME_ASC = 2;


    private String userName = null;
    private int catalogid = -1;
    private int blogHits = -1;
    private String searchString = null;
    private Timestamp fromDate = null;
    private Timestamp toDate = null;

    private String searchIndexDir = null;
    private int hitCount = 0;
    private Collection searchResult = null;
    // any value other than SEARCH_ONLY_TITLE or SEARCH_ONLY_BODY searches both
    private int scopeInArticle = 3;


    private int sort = SEARCH_SORT_DEFAULT;

    public SearchQueryNoSql() {
        searchIndexDir = Sysconfig.getIndexDir();
    }

    /**
     * Sets the username to limit searches on.
     */
    public void setUserName(String membername) {
        this.userName = membername;
    }

    /**
     * Sets the category to limit searches to.
     */
    public void setCatalogId(int catalogid) {
        this.catalogid = catalogid;
    }

    /**
     * Sets the term to search for
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * Sets whether to search the blog title, blog body, or both.
     * <p/>
     * The possible values for <tt>includeInPost</tt> are:
     * <ul>
     * <li><tt>SearchQuery.SEARCH_ONLY_TITLE</tt></li>
     * <li><tt>SearchQuery.SEARCH_ONLY_BODY</tt></li>
     * </ul>
     * <p/>
     * If not called, both the title and the body are searched.
     */
    public void setScopeInArticle(int includeInPost) {
        this.scopeInArticle = includeInPost;
    }

    /**
     * Sets the minimum number of views entries must have to be returned.
     */
    public void setArticleHitsLimit(int hitsNum) {
        this.blogHits = hitsNum;
    }

    /**
     * Sets the date/time to search results after.
     *
     * @param fromDate The inclusive date/time to search after.
     */
    public void setFromDate(Timestamp fromDate) {
        this.fromDate = fromDate;
    }


    /**
     * Sets the date/time to search results before.
     *
     * @param toDate The inclusive date/time to search before.
     */
    public void setToDate(Timestamp toDate) {
        this.toDate = toDate;
    }

    /**
     * Sets the way the Blogs will be sorted.
     *
     * @param stype The sort type to use.  Valid types are:
     *              <ul>
     *              <li><tt>SearchQuery.SEARCH_SORT_DEFAULT</tt>
     *              <li><tt>SearchQuery.SEARCH_SORT_TIME_ASC</tt>
     *              <li><tt>SearchQuery.SEARCH_SORT_TIME_DESC</tt>
     *              </ul>
     *              The default is SearchQuery.SEARCH_SORT_DEFAULT.
     */
    public void setSortType(int stype) {
        this.sort = stype;
    }

    /**
     * Returns an <tt>IndexSearcher</tt> for the specified <tt>Directory</tt>.
     */
    protected IndexSearcher getSearcher(Directory directory) throws IOException {
        try {
            return new IndexSearcher(directory);
        }
        catch (IOException ex) {
            log.error("Cannot access the lucene search index for query.  You can also go to Admin Zone to rebuild the Lucene index files.", ex);
            throw new IOException("Cannot access the lucene search index. Please report this error to web site Administrator .");
        }
    }

    /**
     * Executes the search.
     *
     * @param offset       The position in the result set to start at, with the first result being at position 0.
     * @param rowsToReturn The number of rows to return, starting at <tt>offset</tt>; the minimum number
     *                     of rows returned is zero (0) in the event the row offset is beyond the last result, and the maximum
     *                     number is the number of results returned from the query.
     * @throws IOException If an error occurs while reading or writing to the index.
     */
    public void searchDocuments(int offset, int rowsToReturn) throws IOException {
        // An empty or null search string leaves hitCount and the result collection from any
        // earlier call untouched.
        if ((searchString != null) && !searchString.equals("")) {
            BooleanQuery query = new BooleanQuery();


            // Add search subqueries to the main boolean query.  All queries are required.
            try {
                // The sub-queries are joined with MUST, so a hit has to match the text, the
                // category and the member at the same time when each is set.
                Query topicBodyQuery = getTopicBodyQuery();
                if (topicBodyQuery != null) {
                    query.add(topicBodyQuery, BooleanClause.Occur.MUST);
                    log.debug("topicBodyQuery = " + topicBodyQuery);
                }
                Query catalogQuery = getCatalogQuery();
                if (catalogQuery != null) {
                    log.debug("categoryForumQuery = " + catalogQuery);
                    query.add(catalogQuery, BooleanClause.Occur.MUST);
                }
                Query memberQuery = getMemberQuery();
                if (memberQuery != null) {
                    log.debug("memberQuery = " + memberQuery);
                    query.add(memberQuery, BooleanClause.Occur.MUST);
                }
            }
            catch (ParseException pe) {
                log.error("Cannot parse the search query", pe);
            }

            log.debug("booleanQuery = " + query);

            // Check to see if the search should be restricted to a date range.  To handle this, add a
            // a RangeFilter using the fromDate and toDate filters.
            RangeFilter dateFilter = null;

            // Both ends of the range are inclusive. DateTools strings at millisecond resolution
            // sort the same way as the times they encode, so the range compares them as plain
            // strings.
            if (fromDate != null && toDate != null) {
                dateFilter = new RangeFilter("ModiTime", DateTools.dateToString(fromDate, DateTools.Resolution.MILLISECOND),
                        DateTools.dateToString(toDate, DateTools.Resolution.MILLISECOND), true, true);
            } else if (fromDate != null) {
                dateFilter = RangeFilter.More("ModiTime", DateTools.dateToString(fromDate, DateTools.Resolution.MILLISECOND));
            } else if (toDate != null) {
                dateFilter = RangeFilter.Less("ModiTime", DateTools.dateToString(toDate, DateTools.Resolution.MILLISECOND));
            }


            // 设置最小访问量的过滤
            IntegerFilter blogHitsFilter = null;
            // Zero or a negative value turns the view-count filter off; the filter is strict, so a
            // limit of 10 keeps only entries with 11 or more views.
            if (blogHits > 0) {
                blogHitsFilter = IntegerFilter.greaterThan("Hits", blogHits);
            }


            // Filter stays null when neither the date filter nor the view-count filter is set; the
            // two are only combined when both exist.
            Filter filter = null;
            if (dateFilter != null) {
                if (blogHitsFilter != null) {
                    filter = new CombineFilter(dateFilter, blogHitsFilter);
                } else {
                    filter = dateFilter;
                }
            } else {
                filter = blogHitsFilter;
            }


            Directory directory = null;
            IndexSearcher searcher = null;
            try {
                // get the directory that holds the search index and an IndexSearcher to work with
                directory = SearchService.getSearchIndexDir();
                searcher = getSearcher(directory);

                // Conduct the search.
                Hits postHits = null;
                if (filter != null) {
                    postHits = searcher.search(query, filter, getQuerySort());
                } else {
                    postHits = searcher.search(query, getQuerySort());
                }
                // hitCount is the total number of matches, not the size of the returned page.
                hitCount = postHits.length();
                // Collect the requested page of results.
                searchResult = getArticles(postHits, offset, rowsToReturn);
            }
            catch (IOException ex) {
                throw ex;
            }
            finally {
                // Close the searcher.
                if (searcher != null) {
                    try {
                        searcher.close();
                    }
                    catch (IOException ex) {
                        log.debug("Error closing Lucene IndexSearcher", ex);
                    }
                }
            }
        }
    }


    /**
     * Returns the number of hits for this search.
     */
    public int getHitCount() {
        return hitCount;
    }


    /**
     * Returns the collection of matching articles found by the last search, or an empty
     * collection if <tt>searchDocuments</tt>() has not produced a result.
     */
    public Collection getArticleResult() {
        if (searchResult == null) {
            searchResult = new ArrayList();
        }
        return searchResult;
    }


    /**
     * This method is only for internal use.  It returns the page of results starting at
     * <tt>offset</tt> with at most <tt>rowsToReturn</tt> entries.
     */
    private Collection getArticles(Hits postHits, int offset, int rowsToReturn) throws IOException {
        // The offset and row count are checked only after the search has run and hitCount has
        // already been updated.
        if (offset < 0) {
            throw new IllegalArgumentException("The offset < 0 is not allowed.");
        }

        if (rowsToReturn <= 0) {
            throw new IllegalArgumentException("The rowsToReturn <= 0 is not allowed.");
        }

        // The list is sized for every hit even though at most rowsToReturn entries are added.
        ArrayList retValue = new ArrayList(hitCount);
        // The loop stops at whichever comes first, the end of the page or the last hit. For
        // example, offset 20, rowsToReturn 10 and hitCount 25 give entries 20 to 24, and an offset
        // of 30 gives an empty list.
        for (int i = offset; (i < (offset + rowsToReturn)) && i < hitCount; i++) {
            Document postDocument = postHits.doc(i);

            DataField df = new DataField();
            df.setField("id", postDocument.get("id"), 0);
            df.setField("Title", postDocument.get("Title"), 0);
            df.setField("SavePath", postDocument.get("SavePath"), 0);
            df.setField("Summary", postDocument.get("Summary"), 0);
            df.setField("ModiTime", postDocument.get("ModiTime"), 0);
            retValue.add(df);
        }
        return retValue;
    }


    private Query getTopicBodyQuery() throws ParseException {
        if (searchString != null && !searchString.equals("")) {
            Analyzer analyzer = ArticleIndex.getAnalyzer();
            BooleanQuery topicBodyQuery = new BooleanQuery();

            // The same text is parsed against both the title and the body fields, so
            // scopeInArticle only decides which of the two parsed queries is returned.
            Query topicQuery = new QueryParser("Title", analyzer).parse(searchString);
            topicBodyQuery.add(topicQuery, BooleanClause.Occur.SHOULD);

            Query bodyQuery = new QueryParser("Content", analyzer).parse(searchString);

            if (scopeInArticle == SEARCH_ONLY_TITLE) {
                return topicQuery;
            } else if (scopeInArticle == SEARCH_ONLY_BODY) {
                return bodyQuery;
            } else {
                // With SHOULD on both clauses, a document matching either the title or the body is
                // enough.
                topicBodyQuery.add(bodyQuery, BooleanClause.Occur.SHOULD);
                return topicBodyQuery;
            }
        }
        return null;
    }


    private Query getMemberQuery() {
        Query memberQuery = null;
        // The user name is matched as one exact, unanalysed term.
        if (userName != null) {
            Term memberTerm = new Term("UserName", userName);
            memberQuery = new TermQuery(memberTerm);
        }
        return memberQuery;
    }

    private Query getCatalogQuery() {
        Query catalogQuery = null;
        // Zero or a negative category id (the default is -1) means no category restriction.
        if (catalogid > 0) {
            Term catalogTerm = new Term("CatalogId", String.valueOf(catalogid));
            catalogQuery = new TermQuery(catalogTerm);
        }
        return catalogQuery;
    }


    /**
     * 设置排序类型
     * SEARCH_SORT_DEFAULT 默认排序
     * SEARCH_SORT_TIME_ASC 按时间顺序升序
     * SEARCH_SORT_TIME_DESC 按时间顺序倒排
     */
    public void setSort(int sort) {
        // Unlike setSortType, this setter rejects unknown values.
        if (sort != SEARCH_SORT_DEFAULT && sort != SEARCH_SORT_TIME_ASC && sort != SEARCH_SORT_TIME_DESC) {
            throw new IllegalArgumentException("Does not support sort = " + sort);
        }

        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }


    /**
     * ModiTime is sorted as a string, which follows time order because the field holds DateTools
     * strings. Any unknown sort value falls back to relevance order.
     */
    private Sort getQuerySort() {
        Sort sortObj = null;
        switch (sort) {
            case SEARCH_SORT_DEFAULT:
                sortObj = new Sort();
                break;
            case SEARCH_SORT_TIME_ASC:
                sortObj = new Sort(new SortField("ModiTime", SortField.STRING, false));
                break;
            case SEARCH_SORT_TIME_DESC:
                sortObj = new Sort(new SortField("ModiTime", SortField.STRING, true));
                break;
            default:
                sortObj = new Sort();
        }
        return sortObj;
    }
}
