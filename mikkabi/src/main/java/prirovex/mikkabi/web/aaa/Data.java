/*
 * A bean holding a name and an Integer id, each with a getter and a setter.
 */
package prirovex.mikkabi.web.aaa;

public class Data {
  private String name;
  private Integer id;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }
}
