/*
 * A Lucene filter that keeps documents whose value in an untokenized field, parsed as an int, is
 * greater than a threshold. Terms are enumerated in lexical order, where "10" sorts before "9", so
 * the walk cannot stop early and every term of the field is parsed. For example,
 * greaterThan("Hits", 5) with the terms "10", "3", "7" and "abc" sets the documents holding 10 and
 * 7.
 */
package tot.search.filter;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.DocIdSet;
import org.apache.lucene.search.Filter;
import org.apache.lucene.util.OpenBitSet;

/**
 * Keeps the documents whose integer field (an untokenized term) is strictly greater than a value;
 * terms that are not integers are passed over.
 */
public class IntegerFilter extends Filter {

    private String field;
    private int value;

    private IntegerFilter(String field, int value) {
        this.field = field;
        this.value = value;
    }

    public static IntegerFilter greaterThan(String field, int value) {
        return new IntegerFilter(field, value);
    }

    public DocIdSet getDocIdSet(IndexReader reader) throws IOException {
        OpenBitSet bits = new OpenBitSet(reader.maxDoc());
        // The enum starts positioned at the field's first term, or at a later field's term when
        // this field has none. That is why the loop checks the term before it calls next().
        TermEnum terms = reader.terms(new Term(field, ""));
        TermDocs termDocs = reader.termDocs();
        try {
            do {
                Term term = terms.term();
                // A null term means the index is exhausted; a different field means the walk has
                // passed the last term of this field.
                if (term == null || !term.field().equals(field)) {
                    break;
                }
                if (isGreater(term.text())) {
                    // One TermDocs is reused and re-seeked for each matching term.
                    termDocs.seek(term);
                    while (termDocs.next()) {
                        bits.set(termDocs.doc());
                    }
                }
            } while (terms.next());
        } finally {
            termDocs.close();
            terms.close();
        }
        return bits;
    }

    private boolean isGreater(String text) {
        try {
            // A value outside the int range also throws NumberFormatException and is treated as
            // not greater.
            return Integer.parseInt(text) > value;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
