/*
 * Builds a new Data holding the request's "name" parameter and returns it; the response, config
 * and context are not used.
 */
package prirovex.mikkabi.web.aaa;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Control {
  public Data doGet(HttpServletRequest request,
      HttpServletResponse response,
      ServletConfig config, ServletContext context)
        throws ServletException, IOException {

    Data data = new Data();

    // Null when the request has no "name" parameter; the value is stored unchanged.
    String name = request.getParameter("name");

    data.setName(name);

    return data;
  }
}
