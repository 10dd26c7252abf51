package tot.search;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

import tot.bean.DataField;
import tot.global.Sysconfig;

/**
 * The article index in the folder Sysconfig.getIndexDir(), created there on first use. One
 * document an article: id, CatalogId, UserName and Hits as untokenized terms, Title and Content
 * tokenized, Title, SavePath and Summary stored, ModiTime as a DateTools string at millisecond
 * resolution. The index tasks run one after another on one background thread.
 */
public class ArticleIndex {
    private static Log log = LogFactory.getLog(ArticleIndex.class);

    /**
     * 索引任务在同一个后台线程中按安排的顺序依次执行
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        // Daemon, so queued index tasks don't keep the JVM from exiting; tasks still queued at
        // exit may never run.
        Thread t = new Thread(r, "ArticleIndex");
        t.setDaemon(true);
        return t;
    });

    /**
     * StandardAnalyzer cuts Chinese text into single characters; the query parser uses the same.
     */
    public static Analyzer getAnalyzer() {
        return new StandardAnalyzer();
    }

    /**
     * 新增文章后加入索引 (后台执行)
     */
    public static void scheduleAddArticleTask(DataField article) {
        // Tasks run in the order scheduled, so an add, an update and a delete of one article are
        // applied in that order.
        executor.execute(new AddUpdateIndexTask(article, AddUpdateIndexTask.OPERATION_ADD));
    }

    /**
     * 修改文章后更新索引 (后台执行)
     */
    public static void scheduleUpdateArticleTask(DataField article) {
        executor.execute(new AddUpdateIndexTask(article, AddUpdateIndexTask.OPERATION_UPDATE));
    }

    /**
     * 删除文章后从索引中去除 (后台执行)
     */
    public static void scheduleDeleteArticleTask(int id) {
        executor.execute(new DeleteIndexTask(id));
    }

    /**
     * 把一篇文章 (ArticleDaoImplJDBC.getArticle 的记录) 加入索引
     */
    public static synchronized void addToIndex(DataField article) throws IOException {
        // Synchronized because each call opens its own IndexWriter and Lucene's write lock lets
        // one writer hold the folder at a time. ModiTime must be in Timestamp.valueOf form
        // (yyyy-mm-dd hh:mm:ss), else IllegalArgumentException.
        Document doc = new Document();
        // id is stored and untokenized so deleteFromIndex can find the document by the exact term.
        doc.add(new Field("id", article.getFieldValue("id"), Field.Store.YES, Field.Index.NOT_ANALYZED));
        // The index field is CatalogId, filled from the record's CategoryId.
        doc.add(new Field("CatalogId", article.getFieldValue("CategoryId"), Field.Store.NO, Field.Index.NOT_ANALYZED));
        doc.add(new Field("UserName", article.getFieldValue("UserName"), Field.Store.NO, Field.Index.NOT_ANALYZED));
        doc.add(new Field("Hits", article.getFieldValue("Hits"), Field.Store.NO, Field.Index.NOT_ANALYZED));
        doc.add(new Field("Title", article.getFieldValue("Title"), Field.Store.YES, Field.Index.ANALYZED));
        doc.add(new Field("Content", article.getFieldValue("Content"), Field.Store.NO, Field.Index.ANALYZED));
        doc.add(new Field("SavePath", article.getFieldValue("SavePath"), Field.Store.YES, Field.Index.NO));
        doc.add(new Field("Summary", article.getFieldValue("Summary"), Field.Store.YES, Field.Index.NO));
        // the term compared by the date filter and the time sort; the stored value is the
        // article's own text (yyyy-MM-dd HH:mm:ss), which the search results hand out
        String time = DateTools.dateToString(Timestamp.valueOf(article.getFieldValue("ModiTime")),
                DateTools.Resolution.MILLISECOND);
        // DateTools gives yyyyMMddHHmmssSSS in GMT, 17 digits, so text order is time order.
        doc.add(new Field("ModiTime", time, Field.Store.NO, Field.Index.NOT_ANALYZED));
        doc.add(new Field("ModiTime", article.getFieldValue("ModiTime"), Field.Store.YES, Field.Index.NO));

        IndexWriter writer = getWriter();
        try {
            writer.addDocument(doc);
        } finally {
            // Closing commits the change and frees the write lock; in finally so a failed add
            // doesn't leave the folder locked.
            writer.close();
        }
    }

    /**
     * 从索引中删除一篇文章
     */
    public static synchronized void deleteFromIndex(int id) throws IOException {
        IndexWriter writer = getWriter();
        try {
            // Removes every document whose id term equals the number; no match is not an error.
            writer.deleteDocuments(new Term("id", String.valueOf(id)));
        } finally {
            writer.close();
        }
    }

    private static IndexWriter getWriter() throws IOException {
        // A new writer each call; this constructor creates the index when the folder has none and
        // appends otherwise. UNLIMITED keeps every token of long Content.
        return new IndexWriter(Sysconfig.getIndexDir(), getAnalyzer(), IndexWriter.MaxFieldLength.UNLIMITED);
    }
}
