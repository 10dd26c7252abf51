package tot.search;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.bean.DataField;

/**
 * Add/Update an article in the search index.
 */
public class AddUpdateIndexTask extends TimerTask {

    /**
     * Timer task that indexes one article; an update removes the existing entry before adding it
     * again.
     */
    private static Log log = LogFactory.getLog(AddUpdateIndexTask.class);

    public final static int OPERATION_ADD = 0;
    public final static int OPERATION_UPDATE = 1;

    private DataField df;
    private int operation;

    /**
     * Constructor.
     * 
     * @param article
     *            the Article to index.
     * @param operation
     *            the operation to perform on the index (i.e. add or update).
     */
   
    AddUpdateIndexTask(DataField article, int operation) {
        df = article;
        this.operation = operation;
    }

    /**
     * Run the task. This method adds or updates the index, depending on the
     * operation specified in the constructor.
     */
    public void run() { 
        log.debug("AddUpdateIndexTask.run : op = " + operation
                + " for article = " + df.getFieldValue("id"));
        try {
            switch (operation) {
            case OPERATION_ADD:
                // Nothing to do - we'll just add the article
                break;
            case OPERATION_UPDATE:
                // Deleting first keeps an update from leaving two documents with the same id.
                ArticleIndex.deleteFromIndex(Integer.parseInt(df.getFieldValue("id")));
                break;
            default:
                log.warn("Cannot process the AddUpdateIndexTask with operation = "
                        + operation);
                return;
            }
            // Add the article to the search index.
            ArticleIndex.addToIndex(df);
        } catch (Exception ex) {
            log.error("Error while performing index operation", ex);
        }
    }
}
