/*
 * Sets a Data's id from whether its name passes the injected UserChecker.
 */
package prirovex.mikkabi.web.aaa;

import prirovex.mikkabi.service.UserChecker;

public class ServiceImpl
  implements Service {

  private UserChecker userChecker;

  @Override
  public void setUserChecker(UserChecker userChecker) {
    this.userChecker = userChecker;
  }

  @Override
  public Data assignId(Data data) {
    // setUserChecker must run first, since a null userChecker fails here; the same Data is changed
    // and returned.
    if(userChecker.isValidUser(data.getName())) {
      data.setId(1000);
    } else {
      data.setId(0);
    }

    return data;
  }
}
