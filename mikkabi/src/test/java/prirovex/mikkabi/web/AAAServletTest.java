/*
 * Runs AAAServlet through init and service with Mockito mocks. The context serves the aaa spec
 * from the webapp folder, the request is a GET of /assignId with a name parameter, and the
 * dispatcher is mocked. get() checks the forward to /aaa.jsp and the name attribute, then returns
 * the request so the test can check the id.
 */
package prirovex.mikkabi.web;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.FileInputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class AAAServletTest {

  private HttpServletRequest get(String name) throws Exception {
    ServletContext context = mock(ServletContext.class);
    // The servlet's name AAAServlet, less "Servlet" and in lower case, gives the module aaa, whose
    // spec path this stub answers.
    when(context.getResourceAsStream("/WEB-INF/aaa.spec"))
      .thenReturn(new FileInputStream("src/main/webapp/WEB-INF/aaa.spec"));
    ServletConfig config = mock(ServletConfig.class);
    // init(config) keeps the config, and getServletContext is read through it.
    when(config.getServletContext()).thenReturn(context);
    HttpServletRequest request = mock(HttpServletRequest.class);
    // service routes the call to doGet only because getMethod returns "GET".
    when(request.getMethod()).thenReturn("GET");
    // The leading "/" is dropped, so the operation is assignId.
    when(request.getPathInfo()).thenReturn("/assignId");
    when(request.getParameter("name")).thenReturn(name);
    RequestDispatcher dispatcher = mock(RequestDispatcher.class);
    when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
    HttpServletResponse response = mock(HttpServletResponse.class);

    AAAServlet servlet = new AAAServlet();
    servlet.init(config);
    servlet.service(request, response);

    verify(request).getRequestDispatcher("/aaa.jsp");
    verify(dispatcher).forward(request, response);
    verify(request).setAttribute("name", name);
    return request;
  }

  @Test
  public void assignIdGivesTheIdOfAValidNameAndZeroElse() throws Exception {
    // "shizuoka" gets the id 1000, while "tokyo" and the empty name get 0.
    verify(get("shizuoka")).setAttribute("id", 1000);
    verify(get("tokyo")).setAttribute("id", 0);
    verify(get("")).setAttribute("id", 0);
  }
}
