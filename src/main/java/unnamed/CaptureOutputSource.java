/*
 * Hands out a separate output for each single request and for each repeating request.
 */
package unnamed;

/**
 * Gives the output of a request, one for each request sent.
 */
public interface CaptureOutputSource {

    CaptureOutput createOutput();

    CaptureOutput createRepeatingOutput();
}
