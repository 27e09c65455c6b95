package com.caltabex.pharmatool.db;

import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a forward sync reply: the rows of the table in d, and the server's error text in
 * Error_MSG (empty when the page is good).
 */
public class JSONResponse {

    public List<EntObject> d = new ArrayList<>();

    public String Error_MSG = "";
}
