/*
 * Accepts exactly one name, "shizuoka", as a valid user and rejects null and every other name.
 */
package prirovex.mikkabi.service;

public class UserCheckerImpl
  implements UserChecker {
  @Override
  public Boolean isValidUser(String name) {
    if(name == null) {
      return false;
    }

    if(name.equals("shizuoka")) {
      return true;
    }
    else {
      return false;
    }
  }

}
