/*
 * Contract for giving a Data an id, using a UserChecker that is set beforehand.
 */
package prirovex.mikkabi.web.aaa;

import prirovex.mikkabi.service.UserChecker;

public interface Service {
  public void setUserChecker(UserChecker userChecker);

  public Data assignId(Data data);
}
