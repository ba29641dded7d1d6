/*
 * Declares a check of whether a given name counts as a valid user.
 */
package prirovex.mikkabi.service;

public interface UserChecker {
  public Boolean isValidUser(String name);
}
