/*
 * Copies a Data's name and id into request attributes and returns the path of the JSP to render.
 */
package prirovex.mikkabi.web.aaa;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class View {
  public String doGet(Data data, HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    request.setAttribute("name", data.getName());
    request.setAttribute("id", data.getId());

    // Forwarding to this path is left to the caller; nothing is written to the response here.
    return "/aaa.jsp";
  }
}
