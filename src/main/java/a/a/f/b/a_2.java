package a.a.f.b;

/**
 * Thrown by BookEngine when a folder holds no readable book.
 */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
