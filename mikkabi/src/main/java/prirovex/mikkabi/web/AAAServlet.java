/*
 * Maps every request path under /aaa/ to this servlet, which inherits all its handling from the
 * base class.
 */
package prirovex.mikkabi.web;

import javax.servlet.annotation.WebServlet;

import cylelin.yakimikan.AbstractYakimikanServlet;

@WebServlet(name = "AAAServlet", urlPatterns = { "/aaa/*" })
public class AAAServlet extends AbstractYakimikanServlet {
	private static final long serialVersionUID = 1L;

}
