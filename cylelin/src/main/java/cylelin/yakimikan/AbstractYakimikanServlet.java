package cylelin.yakimikan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cylelin.core.ProxyFactory;
import cylelin.util.ExceptionHelper;
import cylelin.util.IOHelper;
import cylelin.util.MapListDeserializer;
import cylelin.util.ReflectionHelper;

/**
 * The base of a servlet that serves a module of a web application.
 * A servlet <code>XxxServlet</code> at <code>/xxx/*</code> serves the module <code>xxx</code>,
 * whose classes stand in the package <code>(the servlet's package).xxx</code>.
 * A GET of <code>/xxx/operation</code> runs in the sequence:
 * (1) <code>Control.doGet</code> makes the data from the request;
 * (2) the module's <code>Service</code>, created by the proxy-factory, runs <code>operation</code> on the data;
 * (3) <code>View.doGet</code> names the page, to which the request is forwarded.
 *
 */
public abstract class AbstractYakimikanServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	protected static final String SERVLET_SUFFIX = "Servlet";
	protected static final String CONTROL_CLASS = "Control";
	protected static final String SERVICE_CLASS = "Service";
	protected static final String VIEW_CLASS = "View";
	protected static final String METHOD_GET = "doGet";
	/**
	 * the module's specification of its service, read through the servlet context.
	 */
	protected static final String SPEC_PATH = "/WEB-INF/%s.spec";

	/**
	 * registers the module's specification with the proxy-factory.
	 */
	@Override
	public void init() throws ServletException {
		try {
			// Read errors become the exception from wrapException, which fails init.
			ProxyFactory.setSpec(MapListDeserializer.deserializeMapFromTextFile(getServletContext()
					.getResourceAsStream(String.format(SPEC_PATH, getModuleName()))));
		} catch (IOException e) {
			throw ExceptionHelper.wrapException(e);
		}
	}

	/**
	 * control -> service (the operation named by the path) -> view -> forwarding to the page.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// E.g. prirovex.mikkabi.web.AAAServlet gives "prirovex.mikkabi.web.aaa.".
		String modulePackage = getClass().getPackage().getName() + "." + getModuleName() + ".";
		// Expects a path below the servlet's mapping. "/assignId" gives the operation "assignId".
		String operation = request.getPathInfo().substring(1);
		// Control and View are made anew for each request through their no-argument constructors.
		Object data = ReflectionHelper.invokeObjectMethod(newInstance(modulePackage + CONTROL_CLASS), METHOD_GET,
				Arrays.<Class<?>>asList(HttpServletRequest.class, HttpServletResponse.class,
						ServletConfig.class, ServletContext.class),
				Arrays.<Object>asList(request, response, getServletConfig(), getServletContext()));
		// The operation is looked up with the runtime class of the control's result as its only
		// parameter type.
		data = ReflectionHelper.invokeObjectMethod(ProxyFactory.createInstance(modulePackage + SERVICE_CLASS),
				operation, Arrays.<Class<?>>asList(data.getClass()), Arrays.asList(data));
		// The view returns the path to forward to, e.g. "/aaa.jsp".
		String page = (String) ReflectionHelper.invokeObjectMethod(newInstance(modulePackage + VIEW_CLASS), METHOD_GET,
				Arrays.<Class<?>>asList(data.getClass(), HttpServletRequest.class, HttpServletResponse.class),
				Arrays.<Object>asList(data, request, response));
		request.getRequestDispatcher(page).forward(request, response);
	}

	/**
	 * the module's name: the servlet's class name less "Servlet", in lower case.
	 * @return
	 */
	protected String getModuleName() {
		// Only a trailing "Servlet" is removed, e.g. AAAServlet gives "aaa".
		return getClass().getSimpleName().replaceFirst(SERVLET_SUFFIX + "$", "").toLowerCase();
	}

	private static Object newInstance(String className) {
		return ReflectionHelper.newInstanceWithConstructorOrDie(
				IOHelper.getClassOrDie(className, String.format("class [%s] is not found.", className)),
				new ArrayList<Class<?>>(), new ArrayList<Object>());
	}
}
