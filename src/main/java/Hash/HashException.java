/*
 * Checked exception for the Hash package that carries only a message.
 */
package Hash;

public class HashException extends Exception
  {
  public HashException(String text)
    { 
    super(text); 
    }
  }
