/*
 * Runs the BaseXlet's runApplication on its own named thread, logging "end run" even when it
 * throws.
 */
package sidecar;

class ApplicationThread extends Thread {
  private final BaseXlet application;

  ApplicationThread(BaseXlet service, String name) {
    super(name);
    application = service;
  }

  public void run() {
    try {
      Log.log("start run");
      application.runApplication();
    } finally {
      Log.log("end run");
    }
  }
}
