package com.dradalor.leaplib.leapmodel;

import java.util.ArrayList;

/**
 * <p>
 * Class to map "ServerList" in Leap model
 * </p>
 *
 */
public class ServerList extends ArrayList<LeapServerModel> {
    private static final long serialVersionUID = 7373725633957295094L;

}
