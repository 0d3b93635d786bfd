<%@ page language="java" contentType="text/html;charset=UTF-8"%>
<html><body><p>Shop</p></body></html>
