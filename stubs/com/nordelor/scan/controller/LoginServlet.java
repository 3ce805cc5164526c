package com.nordelor.scan.controller;

import com.nordelor.response.QianxinResponse;
import com.nordelor.scan.entity.User;
import com.nordelor.utils.ObjectUtil;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the sign-in, which is not part of this project: /login?id=1&ips=... puts a User
 * with that id and scan range into the session as "userInfo".
 */
@WebServlet("/login")
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) {
		User user = new User();
		user.setId(ObjectUtil.getInt(request.getParameter("id")));
		user.setIps(request.getParameter("ips"));
		request.getSession().setAttribute("userInfo", user);
		new QianxinResponse(true).shipToResponse(request, response);
	}
}
