/*
 * Resolves the Lucene index location from the configured index directory as a filesystem
 * Directory. An instance does nothing but log its runtime class name when constructed, so a
 * subclass reports its own name.
 */
package tot.search;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import tot.global.Sysconfig;

public class SearchService {
    private static Log log = LogFactory.getLog(SearchService.class);

    private boolean failed = false;

    public SearchService() {
        load();
    }

    public void load() {
        log.info("Using Search Service " + this.getClass().getName());
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * 获得搜索的索引文件夹
     */
    public static Directory getSearchIndexDir() throws IOException {
        // Opens the directory afresh on each call. A search fetches it here before building its
        // IndexSearcher.
        return FSDirectory.getDirectory(Sysconfig.getIndexDir());
    }
}
