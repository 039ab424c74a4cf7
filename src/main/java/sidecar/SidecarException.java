package sidecar;

/**
 * Sidecar Exception.
 */
public class SidecarException extends Exception
{

  /**
   * Error Code.
   */
  private int errorCode;

  /**
   * default Error constructor.
   * @param message exception message
   * @param code error code
   */
  public SidecarException(final String message, final int code)
  {
    super(message);
    // The code is kept beside the message and returned unchanged by getErrorCode.
    this.errorCode = code;
  }

  /**
   * Returns error code.
   * @return error code
   */
  public int getErrorCode()
  {
    return this.errorCode;
  }
}
