package com.rentalio.epubreader.BackgroundWorker;

/**
 * Thrown by BookEngine when a folder holds no readable book.
 */
public class NoReadableBookException extends Exception {

    public NoReadableBookException(String message) {
        super(message);
    }
}
