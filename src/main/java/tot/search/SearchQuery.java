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
import tot.dao.DaoFactory;
import tot.global.Sysconfig;
import tot.search.filter.CombineFilter;
import tot.search.filter.IntegerFilter;

/**
 * Handles search queries against a <code>SearchService</code> instance.
 */
public class SearchQuery {

	private static Log log = LogFactory.getLog(SearchQuery.class);
	public final static int SEARCH_ANY_DATE = 0;
	public final static int SEARCH_NEWER = 1;
	public final static int SEARCH_OLDER = 2;

	public final static int SEARCH_ONLY_TITLE = 1;
	public final static int SEARCH_ONLY_BODY = 2;

	public final static int SEARCH_SORT_DEFAULT = 0;
	public final static int SEARCH_SORT_TIME_DESC = 1;
	public final static int SEARCH_SORT_TIME_ASC = 2;

	

	private String userName = null;
	/**
	 * A value of -1 or any other non-positive value means no category restriction.
	 */
	private int catalogid = -1; 
	/**
	 * Only values above 0 enable the hits filter.
	 */
	private int blogHits = -1;
	private String searchString = null;
	private Timestamp fromDate = null;
	private Timestamp toDate = null;
	private String searchIndexDir = null;
	private int hitCount = 0;
	private Collection searchResult = null;

	// 3 searches both title and body
	private int scopeInArticle = 3;
	private int sort = SEARCH_SORT_DEFAULT;

	/**
	 * Constructor.
	 */
	public SearchQuery() {	
		this.searchIndexDir = Sysconfig.getIndexDir();
	}

	public void setUserName(String membername) {
		this.userName = membername;
	}

	/**
	 * Set the category to limit the search to. When searching, only postings
	 * under the specified category id will be searched against.
	 * 
	 * @param catalogid
	 */
	public void setCatalogId(int catalogid) {
		this.catalogid = catalogid; 
	}

	/**
	 * Set the query string for searching.
	 * 
	 * @param searchString
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/**
	 * Set the scope/field to search the articles. The valid options are:
	 * 3 (title and body); SEARCH_ONLY_TITLE = 1; SEARCH_ONLY_BODY = 2;
	 * 
	 * @param scopeInArticle
	 */
	public void setScopeInArticle(int scopeInArticle) {
		this.scopeInArticle = scopeInArticle;
	}

	/**
	 * Set the minimum number of hits of the article, the search should return
	 * articles hits.
	 * 
	 * @param hitsNum
	 */
	public void setArticleHitsLimit(int hitsNum) {
		this.blogHits = hitsNum;
	}

	/**
	 * Set the minimum article time, so we can search for articles later than
	 * this time.
	 * 
	 * @param fromDate
	 *            the later time.
	 */
	public void setFromDate(Timestamp fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * Set the maximum article time, so we can search for articles earlier than
	 * this time.
	 * 
	 * @param toDate
	 *            the early time.
	 */
	public void setToDate(Timestamp toDate) {
		this.toDate = toDate;
	}

	/**
	 * Set the sort type for searching. The available sort options are:
	 * SEARCH_SORT_DEFAULT: default sort SEARCH_SORT_TIME_DESC: sort by date in
	 * descending order SEARCH_SORT_TIME_ASC: sort by date in ascending order
	 * 
	 * @param stype
	 *            the sort type.
	 */
	public void setSortType(int stype) {
		// Unlike setSort, this does not check the value; an unknown value falls back to relevance
		// order in getQuerySort.
		this.sort = stype;
	}

	/**
	 * Retreives an <code>org.apache.lucene.search.IndexSearcher</code> instance
	 * for searching articles.
	 * 
	 * @param directory
	 *            the directory of the index
	 * @return org.apache.lucene.search.IndexSearcher
	 * @throws IOException
	 *             if the index could not be opened
	 */
	protected IndexSearcher getSearcher(Directory directory)
			throws IOException {
		try {
			return new IndexSearcher(directory);
		} catch (IOException ex) {
			log
					.error(
							"Cannot access the lucene search index for query.  You can also go to Admin Zone to rebuild the Lucene index files.",
							ex);
			throw new IOException(
					"Cannot access the lucene search index. Please report this error to web site Administrator .");
		}
	}

	/**
	 * Search the search index to return a List of matching articles.
	 * 
	 * @param offset
	 *            begining offset of the result articles.
	 * @param rowsToReturn
	 *            number of articles to return.
	 * @throws IOException
	 *             if an error occurs.
	 */
	public void searchDocuments(int offset, int rowsToReturn)
			throws IOException {

		// perform search.
		if (this.searchString == null) {
			// With no search string, hitCount and searchResult keep their previous values.
			return;
		}
		if (this.searchString.equals("")) {
			// don't support all search for now.
			return;
		}

		// Construct the boolean query object.
		BooleanQuery query = new BooleanQuery();
		try {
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
		} catch (ParseException pe) {
			// On a parse error the text clause fails before the category and member clauses are
			// added, so the search runs with an empty query.
			log.error("Cannot parse the search query", pe);
		}
		log.debug("booleanQuery = " + query);

		// Build the date and hits filters.
		Filter filter = null;

		RangeFilter dateFilter = null;
		// Both bounds are inclusive; one bound alone gives an open range on the other side.
		if (fromDate != null && toDate != null) {
			dateFilter = new RangeFilter("ModiTime", DateTools.dateToString(
					fromDate, DateTools.Resolution.MILLISECOND), DateTools
					.dateToString(toDate, DateTools.Resolution.MILLISECOND),
					true, true);
		} else if (fromDate != null) {
			dateFilter = RangeFilter.More("ModiTime", DateTools.dateToString(
					fromDate, DateTools.Resolution.MILLISECOND));
		} else if (toDate != null) {
			dateFilter = RangeFilter.Less("ModiTime", DateTools.dateToString(
					toDate, DateTools.Resolution.MILLISECOND));
		}

		IntegerFilter blogHitsFilter = null;
		// IntegerFilter.greaterThan is used, so the hits filter matches counts greater than
		// blogHits.
		if (blogHits > 0) {
			blogHitsFilter = IntegerFilter.greaterThan("Hits", blogHits);
		}

		// When both filters are set they are combined; when neither is set, filter stays null and
		// the unfiltered search is used.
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
			
			directory = SearchService.getSearchIndexDir();
			// The searcher is opened for each query and closed in finally, even when the search
			// throws.
			searcher = getSearcher(directory);
			
			
			// Now, perform the actual search on the index.
			Hits postHits = null;

			if (filter != null) {
				postHits = searcher.search(query, filter, getQuerySort());
			} else {
				postHits = searcher.search(query, getQuerySort());
			}
			

			// hitCount holds every match, while searchResult holds only the requested page.
			this.hitCount = postHits.length();
			this.searchResult = this.getArticles(postHits, offset, rowsToReturn);
		} 
		
		catch (IOException ex) {
			throw ex;
		} 
		
		finally {
			if (searcher != null) {
				try {
					searcher.close();
				} catch (IOException ex) {
					log.debug("Error closing Lucene IndexSearcher", ex);
				}
			} 
		}
	}

	/**
	 * @return the number of matching articles for the posting query.
	 */
	public int getHitCount() {
		return this.hitCount;
	}

	/**
	 * @return the list of matching articles.
	 */
	public Collection getArticleResult() {
		if (this.searchResult == null) {
			this.searchResult = new ArrayList();
		}
		return this.searchResult;
	}

	/**
	 * Get the articles of the search result by looking up database using the
	 * ids. The searching doesn't return any database objects. So we need to get
	 * all articles according to the article ids in the searching result.
	 * 
	 * @param postHits
	 *            searching result.
	 * @param offset
	 *            beginning offset of the articles to return.
	 * @param rowsToReturn
	 *            number of articles to return.
	 * @return the list of articles.
	 * @throws IOException
	 */
	private Collection getArticles(Hits postHits, int offset, int rowsToReturn)
			throws IOException {
		// Both checks run only after a successful search, so a bad page size fails after the index
		// has already been queried.
		if (offset < 0) {
			throw new IllegalArgumentException(
					"The offset < 0 is not allowed.");
		}
		if (rowsToReturn <= 0) {
			throw new IllegalArgumentException(
					"The rowsToReturn <= 0 is not allowed.");
		}

		// Capacity is the total hit count even though at most rowsToReturn items are added.
		ArrayList retValue = new ArrayList(this.hitCount);
		// The loop stops at whichever comes first, the page end or the last hit; for example
		// offset 20, rows 10 and 25 hits returns indexes 20 to 24.
		for (int i = offset; (i < (offset + rowsToReturn))
				&& (i < this.hitCount); i++) {
			Document postDocument = postHits.doc(i);
			int artId = Integer.parseInt(postDocument.get("id"));

			// fetch the article from the database.
			DataField df = DaoFactory.getArticleDAO().getArticle(artId);
			retValue.add(df);
		}
		return retValue;
	}

	/**
	 * Creates a Query object for the title and body. Creates a new QueryParser
	 * and parses the given query against the title, the body or both,
	 * depending on the search scope.
	 * 
	 * @return query the result Query.
	 * @throws ParseException
	 *             is the string is not a valid query.
	 */
	private Query getTopicBodyQuery() throws ParseException {
		// Returns null for an empty string, so the caller adds no text clause.
		if ((searchString == null) || searchString.equals("")) {
			return null;
		}

		// get the best analyzer.
		Analyzer analyzer = ArticleIndex.getAnalyzer();

		// Create a query against both fields.
		BooleanQuery topicBodyQuery = new BooleanQuery();

		// Parse the query
		Query topicQuery = new QueryParser("Title", analyzer)
				.parse(this.searchString);
		topicBodyQuery.add(topicQuery, BooleanClause.Occur.SHOULD);

		// Both fields are always parsed, so a string that is invalid for either field raises
		// ParseException even in a single-field scope.
		Query bodyQuery = new QueryParser("Content", analyzer)
				.parse(this.searchString);

		if (scopeInArticle == SEARCH_ONLY_TITLE) {
			return topicQuery;
		} else if (scopeInArticle == SEARCH_ONLY_BODY) {
			return bodyQuery;
		} else {
			// With SHOULD clauses, a match in either the title or the body qualifies.
			topicBodyQuery.add(bodyQuery, BooleanClause.Occur.SHOULD);
			return topicBodyQuery;
		}
	}

	/**
	 * Build a query for specified username. This method will return
	 * <code>null</code> if the user name is <code>null</code>.
	 * 
	 * @return Query for the specified user name or <code>null</code> if the
	 *         user name is <code>null</code>
	 */
	private Query getMemberQuery() {
		Query memberQuery = null;
		if (userName != null) {
			Term memberTerm = new Term("UserName", userName);
			memberQuery = new TermQuery(memberTerm);
		}

		return memberQuery;
	}

	/**
	 * Build a query for specified catalog id. This method will return
	 * <code>null</code> if the catalog id is not positive.
	 * 
	 * @return Query for the specified catalog id or <code>null</code> if the
	 *         catalog id is not positive
	 */
	private Query getCatalogQuery() {
		Query catalogQuery = null;
		if (catalogid > 0) {
			// The term matches the field name "CatalogId" exactly as stored in the index; the
			// category number is compared as text.
			Term catalogTerm = new Term("CatalogId", String.valueOf(catalogid));
			catalogQuery = new TermQuery(catalogTerm);
		}

		return catalogQuery;
	}

	/**
	 * Set desired sorting for search results. Three standard sort options are
	 * defined as constants in this class.
	 * 
	 * @param sort
	 *            the type of sort.
	 */
	public void setSort(int sort) {
		// Only the three SEARCH_SORT constants are accepted.
		if (sort != SearchQuery.SEARCH_SORT_DEFAULT
				&& sort != SearchQuery.SEARCH_SORT_TIME_ASC
				&& sort != SearchQuery.SEARCH_SORT_TIME_DESC) {
			throw new IllegalArgumentException("Does not support sort = " + sort);
		}
		else {
			this.sort = sort;
		}
	}

	/**
	 * @return the sort of the query.
	 * @see #setSort(int)
	 */
	public int getSort() {
		return this.sort;
	}

	// ############################################################################
	// helper methods
	// ############################################################################

	/**
	 * Get the sort object to apply to the results of search. Valid sort orders
	 * are SEARCH_SORT_TIME_ASC and SEARCH_SORT_TIME_DESC. If this object is
	 * not set, the results will be sorted by relevance.
	 * 
	 * @return the Sort to use with the results of the search query.
	 */
	private Sort getQuerySort() {
		Sort sortObj = null;
		switch (sort) {
		case SearchQuery.SEARCH_SORT_TIME_DESC:
			// ModiTime is sorted as a string, so date order is correct only if it is indexed in a
			// fixed-width sortable text form.
			sortObj = new Sort(new SortField("ModiTime", SortField.STRING, true));
			break;
		case SearchQuery.SEARCH_SORT_TIME_ASC:
			sortObj = new Sort(new SortField("ModiTime", SortField.STRING, false));
			break;
		case SearchQuery.SEARCH_SORT_DEFAULT:
		default:
			// An empty Sort orders results by relevance.
			sortObj = new Sort();
			break;
		}

		return sortObj;
	}
}
