/*
 * Intersects two Lucene filters. Each filter's DocIdSet is copied into a bitset of reader.maxDoc()
 * bits, and the two bitsets are ANDed, so a document passes only when both filters keep it.
 */
package tot.search.filter;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.DocIdSet;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.Filter;
import org.apache.lucene.util.OpenBitSet;

/**
 * Keeps the documents that both filters keep.
 */
public class CombineFilter extends Filter {

    private Filter first;
    private Filter second;

    public CombineFilter(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }

    public DocIdSet getDocIdSet(IndexReader reader) throws IOException {
        OpenBitSet bits = toBits(first.getDocIdSet(reader), reader.maxDoc());
        // The AND works in place on the first bitset, which is then returned as the result.
        bits.and(toBits(second.getDocIdSet(reader), reader.maxDoc()));
        return bits;
    }

    private static OpenBitSet toBits(DocIdSet set, int maxDoc) throws IOException {
        OpenBitSet bits = new OpenBitSet(maxDoc);
        DocIdSetIterator iter = set.iterator();
        // This is the older iterator API, in which next() returns false at the end and doc() gives
        // the current document.
        while (iter.next()) {
            bits.set(iter.doc());
        }
        return bits;
    }
}
