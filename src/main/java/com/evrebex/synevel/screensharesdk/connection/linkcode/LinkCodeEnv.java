/*
 * Holds link-code settings in public fields: two host strings, a link id, a security value and two
 * switches, with checkToken starting true and openHttpLog false.
 */
package com.evrebex.synevel.screensharesdk.connection.linkcode;

public class LinkCodeEnv {
    public String clientTokenHost;
    public String linkCodeHost;
    public String linkId;
    public String linkSecurity;
    public boolean checkToken = true;
    public boolean openHttpLog = false;

    @Override
    public String toString() {
        // Prints every field, including the security value, on one line.
        return "LinkCodeEnv{" +
                "clientTokenHost='" + clientTokenHost + '\'' +
                ", linkCodeHost='" + linkCodeHost + '\'' +
                ", linkId='" + linkId + '\'' +
                ", linkSecurity='" + linkSecurity + '\'' +
                ", checkToken=" + checkToken +
                ", openHttpLog=" + openHttpLog +
                '}';
    }
}
