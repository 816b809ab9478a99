/*
 * Builds a three-level object graph for the Bluetooth LE client: a client component made from an
 * Android Context, a device component made per device address, and a connection component made
 * from two flags and an m0_2. Each level is reached through a builder: a0_2.a() returns the client
 * builder, the client's B provider yields a device builder bound to that client, and the device's
 * f provider yields a connection builder bound to both. Each component's constructor stores its
 * inputs and then runs one init method that fills its provider fields in dependency order. Callers
 * get objects through get() on those fields or through interface methods, some of which build
 * fresh objects on every call.
 */
package com.polidea.rxandroidble2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.helpers.LocationServicesOkObservable;
import com.polidea.rxandroidble2.internal.connection.IllegalOperationChecker;
import com.polidea.rxandroidble2.internal.connection.RxBleConnectionImpl;
import com.polidea.rxandroidble2.internal.connection.RxBleGattCallback;
import com.polidea.rxandroidble2.internal.connection.b1_2;
import com.polidea.rxandroidble2.internal.connection.c1_2;
import com.polidea.rxandroidble2.internal.connection.d1_2;
import com.polidea.rxandroidble2.internal.connection.e0_2;
import com.polidea.rxandroidble2.internal.connection.e1_2;
import com.polidea.rxandroidble2.internal.connection.f0_2;
import com.polidea.rxandroidble2.internal.connection.f1_2;
import com.polidea.rxandroidble2.internal.connection.g0_2;
import com.polidea.rxandroidble2.internal.connection.h0_2;
import com.polidea.rxandroidble2.internal.connection.n0_2;
import com.polidea.rxandroidble2.internal.connection.z0_2;
import com.polidea.rxandroidble2.internal.operations.ConnectOperation;
import com.polidea.rxandroidble2.internal.operations.DisconnectOperation;
import com.polidea.rxandroidble2.internal.scan.InternalToExternalScanResultConverter;
import com.polidea.rxandroidble2.internal.scan.ScanSettingsEmulator;
import com.polidea.rxandroidble2.internal.scan.ScanSetupBuilderImplApi18;
import com.polidea.rxandroidble2.internal.serialization.ClientOperationQueueImpl;
import com.polidea.rxandroidble2.internal.serialization.ConnectionOperationQueueImpl;
import com.polidea.rxandroidble2.internal.util.ClientStateObservable;
import com.polidea.rxandroidble2.internal.util.LocationServicesOkObservableApi23Factory;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Set;
import java.util.concurrent.ExecutorService;

/** Wires the client, device and connection object graphs from their provider factories. */
public final class a0_2 {
  /**
   * Entry point; every call returns a new, empty client builder whose Context must be set before
   * build().
   */
  public static com.polidea.rxandroidble2.a_2.a_3 a() {
    return new b_2();
  }

  /**
   * Collects the single Context input; if a(Context) is never called the field stays null when
   * build() runs.
   */
  public static final class b_2 implements com.polidea.rxandroidble2.a_2.a_3 {
    public Context a;

    public b_2() {}

    @Override
    public b_2 a(Context context) {
      a = b.e_2.b(context);
      return this;
    }

    /**
     * Passes the stored context and its class to b.e_2.a, then creates the client component, which
     * wires its whole graph in its constructor.
     */
    @Override
    public com.polidea.rxandroidble2.a_2 build() {
      b.e_2.a(a, Context.class);
      return new c_2(a);
    }
  }

  /**
   * Client-level component: one instance owns every shared provider, and the device and connection
   * components read its fields directly, such as q, u, s, P and Q.
   */
  public static final class c_2 implements com.polidea.rxandroidble2.a_2 {
    /**
     * Self-reference captured by the anonymous provider B, so each device builder is handed this
     * client component.
     */
    public final a0_2.c_2 b_4 = this;

    public c.a_2<Context> c;

    public c.a_2<Integer> h;

    public c.a_2<BluetoothManager> o;

    public c.a_2<com.polidea.rxandroidble2.internal.util.z_2> q;

    public c.a_2<Scheduler> s;

    public c.a_2<ExecutorService> r;

    public c.a_2<ClientOperationQueueImpl> t;

    public c.a_2<com.polidea.rxandroidble2.internal.serialization.a_2> u;

    public c.a_2<RxBleAdapterStateObservable> v;

    public c.a_2<com.polidea.rxandroidble2.internal.util.s_2> w;

    public c.a_2<LocationServicesOkObservableApi23Factory> x;

    public c.a_2<Observable<Boolean>> y;

    public c.a_2<ClientStateObservable> z;

    public c.a_2<e6.b_2> A;

    public c.a_2<com.polidea.rxandroidble2.internal.a_2.a_3> B;

    public c.a_2<com.polidea.rxandroidble2.internal.m_2> C;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.i_2> D;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.f_2> E;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.ScanSettingsEmulator> F;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.ScanSetupBuilderImplApi18> G;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.a_2> H;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.a0_2> I;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.c0_2> J;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.y_2> K;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.q_2> L;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.s_2> M;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.p_2> N;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.InternalToExternalScanResultConverter>
        O;

    public c.a_2<Scheduler> P;

    public c.a_2<ExecutorService> Q;

    public c.a_2<com.polidea.rxandroidble2.a_2.b_2> R;

    public c.a_2<com.polidea.rxandroidble2.internal.scan.c_2> S;

    /**
     * One of two String[][] providers; this one, T, is made from j_2.a() and the Integer provider
     * h and feeds U, while j below also takes the Boolean provider i.
     */
    public c.a_2<String[][]> T;

    public c.a_2<com.polidea.rxandroidble2.internal.util.i_2> U;

    public c.a_2<i0_2> V;

    public c.a_2<RxBleClient> W;

    /**
     * Kept as a plain field because o() and the connection component's e() use the Context
     * directly instead of going through provider c.
     */
    public final Context a;

    public c.a_2<ContentResolver> d;

    public c.a_2<LocationManager> e;

    public c.a_2<com.polidea.rxandroidble2.internal.util.k_2> f;

    public c.a_2<com.polidea.rxandroidble2.internal.util.m_2> g;

    public c.a_2<Boolean> i;

    public c.a_2<String[][]> j;

    public c.a_2<com.polidea.rxandroidble2.internal.util.o_2> k;

    public c.a_2<Boolean> l;

    public c.a_2<com.polidea.rxandroidble2.internal.util.v_2> m;

    public c.a_2<com.polidea.rxandroidble2.internal.util.x_2> n;

    public c.a_2<com.polidea.rxandroidble2.internal.util.c_2> p;

    /**
     * Stores the context before n runs, so every provider and helper method can rely on a being
     * set once construction returns.
     */
    public c_2(Context context) {
      this.a = context;

      n(context);
    }

    /**
     * Assignments must stay in this order: each line reads providers assigned above it, and a
     * field read before its assignment is still null, so moving a line up would hand null into a
     * factory. The raw casts pass providers whose declared generic type differs from the parameter
     * the factory expects.
     */
    @SuppressWarnings("unchecked")
    public final void n(Context context) {
      this.c = b.d_2.a(context);
      this.d = i_2.a(c);
      this.e = r_2.a(c);
      this.f = com.polidea.rxandroidble2.internal.util.l_2.a(d, e);
      this.g =
          b.b_2.b(
              com.polidea.rxandroidble2.internal.util.n_2.a(c));
      this.h =
          y_2.a(
              c);
      this.i =
          b.b_2.b(
              q_2.a(c));
      this.j =
          v_2.a(
              j_2.a(), h, i);
      this.k =
          b.b_2.b(
              com.polidea.rxandroidble2.internal.util.p_2.a(g, j));
      // Built from the context provider and j_2.a() alone, then reused by m and n below.
      this.l = o_2.a(c, j_2.a());
      this.m = com.polidea.rxandroidble2.internal.util.w_2.a(
              f, k, h, j_2.a(), l);
      this.n =
          com.polidea.rxandroidble2.internal.util.y_2.a(
              f, k, l, i);
      this.o = com.polidea.rxandroidble2.f_2.a(c);
      this.p = com.polidea.rxandroidble2.internal.util.d_2.a(o);
      this.q = com.polidea.rxandroidble2.internal.util.a0_2.a(
              com.polidea.rxandroidble2.b_2.a());
      this.r =
          b.b_2.b(com.polidea.rxandroidble2.d_2.a());
      // The scheduler provider s wraps the executor provider r, and t and u are layered on s, so
      // r, s, t and u must be assigned in that order.
      this.s =
          b.b_2.b(com.polidea.rxandroidble2.e_2.a(r));
      this.t =
          com.polidea.rxandroidble2.internal.serialization.b_2.a(s);
      this.u = b.b_2.b(t);
      this.v =
          d0_2.a(c);
      this.w =
          t_2.a(j_2.a(),
                  com.polidea.rxandroidble2.internal.util.u_2.a(),
                  m,
                  n);
      this.x =
          com.polidea.rxandroidble2.internal.util.r_2.a(c, w);
      this.y = s_2.a(
              j_2.a(), x);
      // Combines the z_2 provider q, the adapter-state provider v, the Boolean observable y, w and
      // g_2.a(); y in turn rests on x, which rests on w.
      this.z =
          com.polidea.rxandroidble2.internal.util.q_2.a(
              q, (c.a_2) v, y, w, com.polidea.rxandroidble2.g_2.a());
      this.A = b.b_2.b(e6.c_2.a());
      // Each get() builds a new device builder bound to this client, so each address requested
      // gets its own device component; C is then made from A and this provider.
      this.B =
          new c.a_2() {
            @Override
            public com.polidea.rxandroidble2.internal.a_2.a_3 get() {
              return new f_2(b_4);
            }
          };
      this.C = b.b_2.b(com.polidea.rxandroidble2.internal.n_2.a(A, B));
      this.D =
          b.b_2.b(p_2.a(j_2.a(),
                  com.polidea.rxandroidble2.internal.scan.k_2.a(),
                  com.polidea.rxandroidble2.internal.scan.m_2.a()));
      this.E =
          b.b_2.b(com.polidea.rxandroidble2.internal.scan.g_2.a(
                  com.polidea.rxandroidble2.internal.util.c0_2.a(),
                  D));
      this.F = com.polidea.rxandroidble2.internal.scan.w_2.a(com.polidea.rxandroidble2.g_2.a());
      this.G =
          com.polidea.rxandroidble2.internal.scan.z_2.a(
              q, E, F);
      this.H = com.polidea.rxandroidble2.internal.scan.b_2.a(j_2.a());
      this.I =
          com.polidea.rxandroidble2.internal.scan.b0_2.a(q, E, F, H);
      this.J =
          com.polidea.rxandroidble2.internal.scan.d0_2.a(q, E, F, H);
      this.K =
          b.b_2.b(x_2.a(j_2.a(), G, I, J));
      this.L = com.polidea.rxandroidble2.internal.scan.r_2.a(q, w);
      this.M =
          com.polidea.rxandroidble2.internal.scan.t_2.a(
              L, com.polidea.rxandroidble2.g_2.a());
      this.N = w_2.a(j_2.a(), L, M);
      this.O = com.polidea.rxandroidble2.internal.scan.h_2.a(C);
      this.P =
          b.b_2.b(com.polidea.rxandroidble2.c_2.a());
      this.Q =
          b.b_2.b(h_2.a());
      // R combines both executor providers r and Q with the scheduler provider P, so it has to
      // follow all three assignments.
      this.R = n_2.a(r, P, Q);
      this.S =
          com.polidea.rxandroidble2.internal.scan.d_2.a(
              q, H, E, O);
      this.T = u_2.a(j_2.a(), h);
      this.U = b.b_2.b(com.polidea.rxandroidble2.internal.util.j_2.a(g, T));
      // The client implementation draws on sixteen providers made above; W wraps this provider,
      // and b() returns W.get().
      this.V =
          j0_2.a(
              p,
              q,
              u,
              (c.a_2) v,
              com.polidea.rxandroidble2.internal.util.c0_2.a(),
              w,
              z,
              C,
              K,
              N,
              (c.a_2) O,
              s,
              R,
              (c.a_2) S,
              k,
              U);
      this.W = b.b_2.b(V);
    }

    /**
     * Builds a new observable chain on each call through q(), o() and p() rather than through the
     * x, y and w provider fields, though p() still reads the m and n providers.
     */
    @Override
    public LocationServicesOkObservable a() {
      return com.polidea.rxandroidble2.helpers.a_2.a(q());
    }

    @Override
    public RxBleClient b() {
      return W.get();
    }

    public final LocationServicesOkObservableApi23Factory o() {
      return com.polidea.rxandroidble2.internal.util.r_2.c(
          a, p());
    }

    /**
     * Rebuilds an s_2 from m and n plus static factory values each time it is called.
     */
    public final com.polidea.rxandroidble2.internal.util.s_2 p() {
      return t_2.c(
          com.polidea.rxandroidble2.a_2.c_2.i(), com.polidea.rxandroidble2.internal.util.u_2.a(), m, n);
    }

    public final Observable<Boolean> q() {
      return s_2.c(com.polidea.rxandroidble2.a_2.c_2.i(), o());
    }

    /**
     * Returns a new z_2 per call; the device component's i() uses this instead of the shared
     * provider q.
     */
    public final com.polidea.rxandroidble2.internal.util.z_2 r() {
      return new com.polidea.rxandroidble2.internal.util.z_2(com.polidea.rxandroidble2.a_2.c_2.a());
    }
  }

  /**
   * Device builder holding its parent client component and the address; build() gets the client so
   * the device component can read its fields.
   */
  public static final class f_2 implements com.polidea.rxandroidble2.internal.a_2.a_3 {
    public final c_2 a;

    public String b_4;

    public f_2(c_2 component) {
      this.a = component;
    }

    /**
     * Stores the address and returns this builder so calls can be chained before build().
     */
    @Override
    public f_2 a(String bluetoothDeviceAddress) {
      this.b_4 = b.e_2.b(bluetoothDeviceAddress);
      return this;
    }

    /**
     * Passes the stored address and String.class to b.e_2.a, then creates the device component for
     * that address.
     */
    @Override
    public com.polidea.rxandroidble2.internal.a_2 build() {
      b.e_2.a(b_4, String.class);
      return new g_2(a, b_4);
    }
  }

  /**
   * Per-device component; it holds the address, its parent client component and the providers
   * shared by every connection to that address.
   */
  public static final class g_2 implements com.polidea.rxandroidble2.internal.a_2 {
    /**
     * Self-reference handed, together with the client, to each connection builder made by provider
     * f.
     */
    public final g_2 c = this;

    public final c_2 b_4;

    public final String a;

    public c.a_2<String> d;

    public c.a_2<BluetoothDevice> e;

    public c.a_2<com.polidea.rxandroidble2.internal.connection.c_2.a_2> f;

    public c.a_2<com.polidea.rxandroidble2.internal.connection.s_2> g;

    public c.a_2<BehaviorRelay<RxBleConnection.RxBleConnectionState>> h;

    public c.a_2 i;

    public c.a_2<com.polidea.rxandroidble2.internal.connection.l_2> j;

    public c.a_2<com.polidea.rxandroidble2.internal.operations.v_2> k;

    public g_2(c_2 component, String bluetoothDeviceAddress) {
      this.b_4 = component;
      this.a = bluetoothDeviceAddress;

      j(bluetoothDeviceAddress);
    }

    /**
     * Order matters here as well: e needs d and the client's q, i needs e, g and h, and j needs h,
     * so h must be assigned before i and j.
     */
    @SuppressWarnings("unchecked")
    public final void j(String bluetoothDeviceAddress) {
      this.d = b.d_2.a(bluetoothDeviceAddress);
      this.e =
          com.polidea.rxandroidble2.internal.c_2.a(
              d, b_4.q);
      // Each get() makes a new connection builder bound to the client and this device component,
      // so each connection gets its own component.
      this.f =
          new c.a_2() {
            @Override
            public com.polidea.rxandroidble2.internal.connection.c_2.a_2 get() {
              return new d_2(b_4, c);
            }
          };
      this.g =
          com.polidea.rxandroidble2.internal.connection.t_2.a(
              b_4.u, f, b_4.P);
      this.h = b.b_2.b(com.polidea.rxandroidble2.internal.e_2.a());
      // Raw provider; a() casts its value to l0_2.
      this.i =
          b.b_2.b(com.polidea.rxandroidble2.internal.l_2.a(e, (c.a_2) g, h, b_4.U));
      this.j =
          b.b_2.b(com.polidea.rxandroidble2.internal.d_2.a(h));
      this.k =
          com.polidea.rxandroidble2.internal.g_2.a(com.polidea.rxandroidble2.g_2.a());
    }

    /**
     * Returns the object behind provider i, cast to the l0_2 interface type.
     */
    @Override
    public l0_2 a() {
      return (l0_2) i.get();
    }

    /**
     * Builds a BluetoothDevice from the stored address and a fresh z_2 from the client, unlike
     * field e, which uses the client's shared q provider.
     */
    public final BluetoothDevice i() {
      return com.polidea.rxandroidble2.internal.c_2.c(a, b_4.r());
    }

    /**
     * Makes a new operations.v_2 from g_2.c() on each call; this is separate from field k, which
     * is built from g_2.a().
     */
    public final com.polidea.rxandroidble2.internal.operations.v_2 k() {
      return com.polidea.rxandroidble2.internal.f_2.a(com.polidea.rxandroidble2.g_2.c());
    }
  }

  /**
   * Connection builder: it collects the unexpected-disconnect flag, the auto-connect flag and an
   * m0_2, all three required by build().
   */
  public static final class d_2 implements com.polidea.rxandroidble2.internal.connection.c_2.a_2 {
    public final c_2 a;

    public final g_2 b_4;

    public Boolean c;

    public Boolean d;

    public m0_2 e;

    public d_2(c_2 component, g_2 deviceComponent) {
      this.a = component;
      this.b_4 = deviceComponent;
    }

    /**
     * The boolean is stored as a boxed Boolean, so a null field in build() means this setter was
     * never called.
     */
    @Override
    public d_2 a(boolean disconnectionIsUnexpected) {
      this.c = b.e_2.b(disconnectionIsUnexpected);
      return this;
    }

    @Override
    public d_2 b(boolean connectionIsAutoConnect) {
      this.d = b.e_2.b(connectionIsAutoConnect);
      return this;
    }

    @Override
    public d_2 c(m0_2 rxBleConnectionComponent) {
      this.e = b.e_2.b(rxBleConnectionComponent);
      return this;
    }

    /**
     * Passes each of the three stored inputs and its class to b.e_2.a, then creates the connection
     * component.
     */
    @Override
    public com.polidea.rxandroidble2.internal.connection.c_2 build() {
      b.e_2.a(c, Boolean.class);
      b.e_2.a(d, Boolean.class);
      b.e_2.a(e, m0_2.class);
      return new e_2(a, b_4, c, d, e);
    }
  }

  /**
   * Per-connection component whose providers draw on both its device component c and its client
   * component b_4.
   */
  public static final class e_2 implements com.polidea.rxandroidble2.internal.connection.c_2 {
    public final c_2 b_4;

    public final g_2 c;

    public final Boolean a;

    public c.a_2<com.polidea.rxandroidble2.internal.connection.a_2> d;

    public c.a_2 e;

    public c.a_2<RxBleGattCallback> f;

    public c.a_2<ConnectionOperationQueueImpl> g;

    public c.a_2<BluetoothGatt> h;

    public c.a_2<f6.c_2> i;

    public c.a_2<m0_2> j;

    public c.a_2<com.polidea.rxandroidble2.internal.operations.v_2> k;

    public c.a_2<com.polidea.rxandroidble2.internal.operations.m_2> l;

    public c.a_2<com.polidea.rxandroidble2.internal.operations.k_2> m;

    public c.a_2 n;

    public c.a_2 o;

    public c.a_2 p;

    public c.a_2 q;

    public c.a_2<RxBleConnectionImpl> r;

    public c.a_2 s;

    public c.a_2<g0_2> t;

    public c.a_2<Boolean> u;

    public c.a_2<com.polidea.rxandroidble2.internal.connection.c0_2> v;

    public c.a_2<e0_2> w;

    public c.a_2<e1_2> x;

    public c.a_2<com.polidea.rxandroidble2.internal.connection.b0_2> y;

    public c.a_2<IllegalOperationChecker> z;

    public c.a_2<DisconnectOperation> A;

    public c.a_2 B;

    public e_2(c_2 component, g_2 deviceComponent, Boolean disconnectionIsUnexpected, Boolean connectionIsAutoConnect, m0_2 rxBleConnectionComponent) {
      this.b_4 = component;
      this.c = deviceComponent;
      // Only the unexpected-disconnect flag is kept as a field because b() passes it to the
      // connect operation later; the auto-connect flag and the m0_2 are used only inside f.
      this.a = disconnectionIsUnexpected;

      f(disconnectionIsUnexpected, connectionIsAutoConnect, rxBleConnectionComponent);
    }

    /**
     * Assignment order follows dependencies: f needs d and e, g needs e, l needs f, h and k, m
     * needs l, and n, o, p, q and t build on those.
     */
    @SuppressWarnings("unchecked")
    public final void f(Boolean disconnectionIsUnexpected, Boolean connectionIsAutoConnect, m0_2 rxBleConnectionComponent) {
      this.d = b.b_2.b(com.polidea.rxandroidble2.internal.connection.b_2.a());
      this.e = b.b_2.b(com.polidea.rxandroidble2.internal.connection.z_2.a(c.d, b_4.q, b_4.v));
      this.f =
          b.b_2.b(c1_2.a(b_4.P, d, e, n0_2.a()));
      this.g =
          b.b_2.b(com.polidea.rxandroidble2.internal.serialization.d_2.a(
                  c.d, e, b_4.Q, b_4.s));
      this.h = com.polidea.rxandroidble2.internal.connection.g_2.a(d);
      this.i =
          f6.d_2.a(com.polidea.rxandroidble2.internal.connection.h_2.a());
      this.j = b.d_2.a(rxBleConnectionComponent);
      this.k =
          com.polidea.rxandroidble2.internal.connection.j_2.a(
                  com.polidea.rxandroidble2.g_2.a(), j);
      this.l =
          com.polidea.rxandroidble2.internal.operations.n_2.a(f, h, k);
      this.m =
          com.polidea.rxandroidble2.internal.operations.l_2.a(f, h, i, k, b_4.s, com.polidea.rxandroidble2.g_2.a(), l);
      this.n =
          b.b_2.b(d1_2.a((c.a_2) g, h, (c.a_2) m));
      this.o =
          b.b_2.b(com.polidea.rxandroidble2.internal.connection.v_2.a((c.a_2) g, (c.a_2) m));
      this.p =
          b.b_2.b(z0_2.a(m_2.a(), l_2.a(), k_2.a(), h, f, o));
      this.q =
          b.b_2.b(com.polidea.rxandroidble2.internal.connection.l0_2.a(f, com.polidea.rxandroidble2.internal.connection.f_2.a()));
      // r starts empty because of a cycle: s and t both take r, while the RxBleConnectionImpl
      // given to r later needs t, so r must exist before s and t.
      this.r =
          new b.a_2();
      this.s =
          b.b_2.b(com.polidea.rxandroidble2.internal.connection.j0_2.a(r, com.polidea.rxandroidble2.internal.connection.e_2.a()));
      this.t =
          h0_2.a((c.a_2) g, s, (c.a_2) r, (c.a_2) m);
      this.u = b.d_2.a(connectionIsAutoConnect);
      this.v = com.polidea.rxandroidble2.internal.connection.d0_2.a(com.polidea.rxandroidble2.internal.connection.h_2.a());
      this.w = f0_2.a(v);
      this.x = f1_2.a(v);
      // y combines the auto-connect provider u with w and x, which both derive from the same v,
      // and z is built on y.
      this.y = com.polidea.rxandroidble2.internal.connection.i_2.a(u, w, x);
      this.z = com.polidea.rxandroidble2.internal.connection.a0_2.a(y);
      // r was created empty above; hand it its target now that the dependencies exist
      b.a_2.a(
          r,
          b.b_2.b(b1_2.a(
                  (c.a_2) g, f, h, n, p, q, o, (c.a_2) m, (c.a_2) t, b_4.s, z)));
      // The disconnect operation draws on the GATT callback f, d, the device's address provider,
      // the client's BluetoothManager provider o and scheduler s, and the device's k and j
      // providers.
      this.A =
          com.polidea.rxandroidble2.internal.operations.g_2.a(f, d, c.d, b_4.o, b_4.s, c.k, c.j);
      this.B = b.b_2.b(com.polidea.rxandroidble2.internal.connection.x_2.a(b_4.u, A));
    }

    /**
     * Gathers three entries into a set presized to 3: the value of q, the value of B, and the
     * connection operation queue from g.
     */
    @Override
    public Set<com.polidea.rxandroidble2.internal.connection.m_2> a() {
      return b.f_2.<com.polidea.rxandroidble2.internal.connection.m_2>c(3)
          .a((com.polidea.rxandroidble2.internal.connection.m_2) q.get())
          .a((com.polidea.rxandroidble2.internal.connection.m_2) B.get())
          .a(g.get())
          .b();
    }

    @Override
    public RxBleGattCallback c() {
      return f.get();
    }

    /**
     * Returns whatever r delegates to; this relies on f having already set r's target in the
     * constructor.
     */
    @Override
    public RxBleConnection d() {
      return r.get();
    }

    /**
     * Builds a new connect operation on each call: a fresh BluetoothDevice from the device
     * component, a new b_2 from the Context, the shared GATT callback and d values, the device's
     * v_2, the stored unexpected-disconnect flag, and the device's j value.
     */
    @Override
    public ConnectOperation b() {
      return com.polidea.rxandroidble2.internal.operations.c_2.a(
          c.i(),
          e(),
          f.get(),
          d.get(),
          c.k(),
          a,
          c.j.get());
    }

    /**
     * Wraps the client's stored Context in a new b_2 for each connect operation.
     */
    public final com.polidea.rxandroidble2.internal.util.b_2 e() {
      return new com.polidea.rxandroidble2.internal.util.b_2(b_4.a);
    }
  }
}
