/*
 * An empty serializable form bean taken by BoardController's note action.
 */
package board;

public class NoteForm implements java.io.Serializable {
}
