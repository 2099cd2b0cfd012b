// Stands in for the host server's class com.wm.app.b2b.server.invoke.ServiceStatus (the type only).
package com.wm.app.b2b.server.invoke;

public class ServiceStatus {
}
