// Replacement for the network-tools library's found-device record (not served by any registry here); not that library.
package d.g.a.f;

/** A live host: a_4 IP, b host name, c MAC (null when unknown), d_4 response time in ms. */
public class a {
    public String a_4;
    public String b;
    public String c;
    public float d_4;
}
