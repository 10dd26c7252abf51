package tot.search;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deletes an object from the search index.
 */
public class DeleteIndexTask extends TimerTask {

    private static Log log = LogFactory.getLog(DeleteIndexTask.class);

    private int objectID;

    /**
     * Constructor.
     * 
     * @param objectID
     *            the object to delete
     */
    DeleteIndexTask(int objectID) {
        this.objectID = objectID;
    }

    /**
     * Run the task. Delete the object with the specified objectID from the
     * index.
     */
    public void run() {
        log.debug("DeleteIndexTask.run : objectID = " + objectID);
        try {
            ArticleIndex.deleteFromIndex(objectID);
        } catch (Exception ex) {
            log.error("Error while performing index operation", ex);
        }
    }
}
