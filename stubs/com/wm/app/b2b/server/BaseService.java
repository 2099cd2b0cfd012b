// Stands in for the host server's class com.wm.app.b2b.server.BaseService (the type only).
package com.wm.app.b2b.server;

public class BaseService {
}
