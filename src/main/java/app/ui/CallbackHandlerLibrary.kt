package app.ui

import G3.y
import H2.n_2
import H3.q_2
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.internal.measurement.g1_2
import com.google.android.gms.internal.measurement.h1
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.WriterException
import h3.D_2
import h3.H_2
import h3.t_2
import h3.v_2
import io.reactivex.exceptions.CompositeException
import java.io.IOException
import java.io.StringWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.Optional
import java.util.Stack
import javax.net.ssl.SSLHandshakeException
import k3.A_2
import k3.C_2
import k3.G_2
import k3.I_2
import k3.J_2
import k3.K_2
import k3.S_2
import k3.i_2
import k3.z_2
import watch.kino.App
import watch.kino.R
import watch.kino.activation.ActivationService
import watch.kino.activity.ActivateActivity
import watch.kino.activity.BookmarkActivity
import watch.kino.activity.BookmarksActivity
import watch.kino.activity.CollectionActivity
import watch.kino.activity.ISeeActivity
import watch.kino.activity.SpeedtestActivity
import watch.kino.activity.TVActivity
import watch.kino.model.TrackListResponse
import watch.kino.model.CollectionResponse
import watch.kino.model.DeviceCodeResponse
import app.listeners.DelayedTask
import app.listeners.DeviceCodePoller
import app.util.AppUtils
import android.graphics.drawable.BitmapDrawable
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import watch.kino.model.SpeedtestResponse
import watch.kino.model.StatusResponse
import watch.kino.model.ChannelsResponse
import adapters.ChannelAdapter
import listeners.ChannelComparator
import app.util.LoadingIndicators

/**
 * The library-only roles of the merged CallbackHandler, moved here unchanged so that the app's
 * roles compile: protobuf RopeByteString.Balancer (pushRopeNode), gms-base GoogleApiClient
 * callbacks (c, d, onConnected, g), firebase-encoders-json (serialize), and kotlin-reflect class
 * resolution and DescriptorRendererImpl's declaration visitor. They use obfuscated library
 * internals that no served library provides, and no app code reaches them, so this file is left
 * out of the build (see README).
 */
class CallbackHandlerLibrary(@JvmField val kind: Int, @JvmField var target: Any?) : h3.l_2<Any?, Any?>, O0.d_2, O0.b,
    O0.c_2, S3.e {

    /**
     * checked is ignored, and the state is refreshed from the player.
     */
    fun l(checked: Boolean) {
        val activity = target as ISeeActivity
        activity.updateState(activity.player.getState())
    }


    /**
     * Pushes a byte string onto the rope stack in target, splitting y nodes down to their leaves.
     * Only works when target is a Stack, which means kind was not 10.
     */
    fun pushRopeNode(byteString: G3.d_2) {
        if (byteString.j()) {
            val size = byteString.size()
            val depthTable = y.t
            // Arrays.binarySearch requires y.t sorted ascending. A miss returns -(insertionPoint)
            // - 1, and this line turns it into the index of the largest entry not above size. For
            // example, a size between y.t[3] and y.t[4] gives -5, which becomes 3.
            var index = Arrays.binarySearch(depthTable, size)
            if (index < 0) {
                index = -(index + 1) - 1
            }
            // y.t must hold an entry larger than any size pushed here, or index + 1 runs past its
            // end.
            val minLength = depthTable[index + 1]
            @Suppress("UNCHECKED_CAST")
            val stack = target as Stack<G3.d_2>
            // A leaf is pushed as is when the stack is empty or the top is already at least
            // minLength long. Otherwise it is merged into the stack first.
            if (!stack.isEmpty() && stack.peek().size() < minLength) {
                val depth = depthTable[index]
                var newTop: G3.d_2 = stack.pop()

                // Concatenate the next-to-top as long as it is too short.
                while (!stack.isEmpty() && stack.peek().size() < depth) {
                    val left = stack.pop()
                    newTop = y(left, newTop)
                }

                // Concatenate the new node: it becomes the new "top" node.
                var newTree = y(newTop, byteString)

                // See if we can attach the new tree to an even bigger existing one.
                while (!stack.isEmpty()) {
                    // The bucket is looked up again from the merged tree's n, because every merge
                    // grows it.
                    var treeIndex = Arrays.binarySearch(y.t, newTree.n)
                    if (treeIndex < 0) {
                        treeIndex = -(treeIndex + 1) - 1
                    }
                    val nextMinLength = y.t[treeIndex + 1]
                    // Merging stops once the top is long enough for the merged tree's own bucket.
                    // Sizes down the stack therefore stay in separate depth buckets.
                    if (stack.peek().size() >= nextMinLength) {
                        break
                    }
                    val left = stack.pop()
                    newTree = y(left, newTree)
                }
                stack.push(newTree)
                return
            }
            stack.push(byteString)
        } else {
            // Only y nodes have children. Any other non-leaf type is rejected rather than silently
            // dropped.
            if (byteString !is y) {
                throw IllegalArgumentException("Has a new type of ByteString been created? Found " + byteString.javaClass)
            }
            // Left goes before right so that bytes keep their order in the rope.
            pushRopeNode(byteString.o)
            pushRopeNode(byteString.p)
        }
    }

    override fun c(result: L0.b) {
        (target as M0.d_2).c(result)
    }

    override fun d(cause: Int) {
        (target as M0.c_2).d(cause)
    }

    override fun onConnected() {
        (target as M0.c_2).onConnected()
    }

    /**
     * A zero n calls client.f with null and client.r(). Any other result goes to the listener, and
     * is lost when p is null.
     */
    override fun g(result: L0.b) {
        val client = target as O0.e
        if (result.n == 0) {
            client.f(null, client.r())
            return
        }
        val listener = client.p
        listener?.c(result)
    }

    /**
     * An IOException is swallowed, and whatever was written before it is returned, possibly
     * incomplete.
     */
    fun serialize(value: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as F1.e
            val jsonWriter = F1.f_2(writer, config.a, config.b, config.c, config.d)
            jsonWriter.h(value)
            jsonWriter.j()
            jsonWriter.b.flush()
        } catch (ignored: IOException) {
        }
        return writer.toString()
    }

    /**
     * A nested class is found through its outer class's scope by simple name, recursing outward. A
     * top-level class is found through the package fragment of its parent name. Null is returned
     * when nothing resolves to an h3.e.
     */
    fun resolveClass(javaClass: n3.n_2): h3.e? {
        val fqName = javaClass.c()
        val jClass = javaClass.a
        val declaringClass = jClass.declaringClass
        var result: h3.e? = null
        val outer = if (declaringClass != null) n3.n_2(declaringClass) else null
        if (outer != null) {
            val outerClass = resolveClass(outer)
            val scope = outerClass?.l0()
            val classifier = scope?.a(F3.f_2.e(jClass.simpleName), p3.b.FROM_JAVA_LOADER)
            // A classifier that is not an h3.e, or an unresolved outer class, yields null.
            return if (classifier is h3.e) classifier else result
        }
        val parent = fqName.e()
        val packageFragment = I2.r_2.d0((target as t3.d_2).a(parent)) as u3.p_2?
        if (packageFragment != null) {
            result = packageFragment.v.d.v(F3.f_2.e(jClass.simpleName), javaClass)
        }
        return result
    }

    /**
     * Renders a class descriptor into the StringBuilder passed as data. A T() of 4 skips
     * visibility, type parameters, the constructor and supertypes.
     */
    override fun i(descriptor: z_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        val isExternal = descriptor.T() == 4
        if (!renderer.p()) {
            renderer.w(builder, descriptor, null)
            val contextReceivers = descriptor.s0()
            renderer.A(builder, contextReceivers)
            if (!isExternal) {
                renderer.f0(descriptor.getVisibility(), builder)
            }
            // Modality is left out for T() 2 with c() 4, and for a T() accepted by a.a with c() 1.
            if ((descriptor.T() != 2 || descriptor.c() != 4) &&
                (!androidx.concurrent.futures.a.a(descriptor.T()) || descriptor.c() != 1)
            ) {
                val modality = descriptor.c()
                renderer.J(builder, modality, H3.h_2.t(descriptor))
            }
            renderer.I(descriptor, builder)
            renderer.L(builder, renderer.o().contains(H3.i_2.INNER) && descriptor.A(), "inner")
            renderer.L(builder, renderer.o().contains(H3.i_2.DATA) && descriptor.u0(), "data")
            renderer.L(builder, renderer.o().contains(H3.i_2.INLINE) && descriptor.isInline(), "inline")
            renderer.L(builder, renderer.o().contains(H3.i_2.VALUE) && descriptor.y(), "value")
            renderer.L(builder, renderer.o().contains(H3.i_2.FUN) && descriptor.q(), "fun")
            // The companion flag takes priority over the kind keyword chosen from the ordinal of
            // T().
            val kind: String = if (descriptor.l()) {
                "companion object"
            } else {
                when (com.bumptech.glide.h_2.c(descriptor.T())) {
                    0 -> "class"
                    1 -> "interface"
                    2 -> "enum class"
                    3 -> "enum entry"
                    4 -> "annotation class"
                    5 -> "object"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            builder.append(renderer.G(kind))
        }
        val noName = I3.e.l(descriptor)
        val options = renderer.a_2
        if (!noName) {
            if (!renderer.p()) {
                H3.h_2.V(builder)
            }
            renderer.N(descriptor, builder, true)
        } else {
            // With option 30 set, a descriptor that has no name is written as "companion object
            // of" followed by the containing declaration's name.
            if (options.F.getValue(options, H3.l_2.W[30]) as Boolean) {
                if (renderer.p()) {
                    builder.append("companion object")
                }
                H3.h_2.V(builder)
                val containingDeclaration = descriptor.e_3()
                if (containingDeclaration != null) {
                    builder.append("of ")
                    val name = containingDeclaration.getName()
                    builder.append(renderer.M(name, false))
                }
            }
            // The name itself is printed only when s() is true or the name differs from F3.h_2.b.
            if (renderer.s() || descriptor.getName() != F3.h_2.b) {
                if (!renderer.p()) {
                    H3.h_2.V(builder)
                }
                val name = descriptor.getName()
                builder.append(renderer.M(name, true))
            }
        }
        if (!isExternal) {
            val typeParameters = descriptor.i()
            renderer.b0(builder, typeParameters, false)
            renderer.y(descriptor, builder)
            if (!androidx.concurrent.futures.a.a(descriptor.T())) {
                if (options.i.getValue(options, H3.l_2.W[7]) as Boolean) {
                    val constructor = descriptor.E()
                    if (constructor != null) {
                        builder.append(" ")
                        renderer.w(builder, constructor, null)
                        val primaryConstructor = constructor as k3.u
                        val visibility = primaryConstructor.getVisibility()
                        renderer.f0(visibility, builder)
                        builder.append(renderer.G("constructor"))
                        val valueParameters = primaryConstructor.K()
                        renderer.e0(builder, valueParameters, constructor.u())
                    }
                }
            }
            if (!(options.w.getValue(options, H3.l_2.W[21]) as Boolean) && !e3.g_2.E(descriptor.h())) {
                val supertypes = descriptor.k().f()
                // The supertype list is left out when it is empty or holds only one supertype
                // accepted by e3.g_2.x.
                if (!supertypes.isEmpty() && (supertypes.size != 1 || !e3.g_2.x(
                        supertypes.iterator().next() as W3.x_2
                    ))
                ) {
                    H3.h_2.V(builder)
                    builder.append(": ")
                    I2.r_2.g0(supertypes, builder, ", ", null, null, H3.f_2(renderer, 2), 60)
                }
            }
            renderer.g0(builder, typeParameters)
        }
        // Every visitor method returns n_2.a, because its output goes into the builder.
        return n_2.a
    }

    override fun k(descriptor: k3.v_2, data: Any?): Any? {
        val builder = data as StringBuilder
        builder.append(descriptor.getName())
        return n_2.a
    }

    override fun h(descriptor: I_2, data: Any?): Any? {
        val builder = data as StringBuilder
        H3.h_2.l(target as H3.h_2, descriptor, builder)
        return n_2.a
    }

    override fun e(descriptor: k3.x_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        // With l() on, the context the package is viewed from is appended after it.
        renderer.R(descriptor.p, "package", builder)
        if (renderer.a_2.l()) {
            val contextBuilder = builder.append(" in context of ")
            renderer.N(descriptor.o, contextBuilder, false)
        }
        return n_2.a
    }

    override fun v(descriptor: t_2, data: Any?): Any? {
        renderFunction(descriptor, data as StringBuilder)
        return n_2.a
    }

    override fun K(descriptor: C_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        renderer.R(descriptor.q, "package-fragment", builder)
        if (renderer.a_2.l()) {
            val containerBuilder = builder.append(" in ")
            renderer.N(descriptor.e_3(), containerBuilder, false)
        }
        return n_2.a
    }

    override fun w(descriptor: A_2, data: Any?): Any? {
        val builder = data as StringBuilder
        (target as H3.h_2).N(descriptor, builder, true)
        return n_2.a
    }

    override fun u(descriptor: U3.w_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        renderer.w(builder, descriptor, null)
        val visibility = descriptor.q
        renderer.f0(visibility, builder)
        renderer.I(descriptor, builder)
        builder.append(renderer.G("typealias"))
        builder.append(" ")
        renderer.N(descriptor, builder, true)
        renderer.b0(builder, descriptor.i(), false)
        renderer.y(descriptor, builder)
        builder.append(" = ").append(renderer.W(descriptor.U0()))
        return n_2.a
    }

    override fun q(descriptor: k3.j_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        renderer.w(builder, descriptor, null)
        val options = renderer.a_2
        val properties = H3.l_2.W
        var containsVisibility = false
        // Visibility is written when option 13 is on or p().c() is not 2. Its result then decides
        // whether the keyword must appear.
        if (options.o.getValue(options, properties[13]) as Boolean || descriptor.p().c() != 2) {
            val visibility = descriptor.getVisibility()
            containsVisibility = renderer.f0(visibility, builder)
        }
        renderer.H(descriptor, builder)
        val isDeclared = options.O.getValue(options, properties[39]) as Boolean
        val isPrimary = descriptor.P
        // The "constructor" keyword is forced when option 39 is on, for a non-primary constructor,
        // or when visibility was written.
        val canDisplay = isDeclared || !isPrimary || containsVisibility
        if (canDisplay) {
            builder.append(renderer.G("constructor"))
        }
        val classDescriptor = descriptor.e()
        if (options.z.getValue(options, properties[24]) as Boolean) {
            if (canDisplay) {
                builder.append(" ")
            }
            renderer.N(classDescriptor, builder, true)
            renderer.b0(builder, descriptor.getTypeParameters(), false)
        }
        val valueParameters = descriptor.K()
        renderer.e0(builder, valueParameters, descriptor.u())
        // A secondary constructor gets ": this(...)" listing the primary parameters, except those
        // where T0() is true or v is set.
        if (options.q.getValue(options, properties[15]) as Boolean && !isPrimary) {
            val primaryConstructor = classDescriptor.E()
            if (primaryConstructor != null) {
                val primaryParameters = (primaryConstructor as k3.u).K()
                val thisTypeName = primaryParameters.filterNot { parameter ->
                    val valueParameter = parameter as S_2
                    valueParameter.T0() || valueParameter.v != null
                }
                if (thisTypeName.isNotEmpty()) {
                    builder.append(" : ")
                    builder.append(renderer.G("this"))
                    builder.append(I2.r_2.h0(thisTypeName, ", ", "(", ")", H3.d_2.x, 24))
                }
            }
        }
        if (options.z.getValue(options, H3.l_2.W[24]) as Boolean) {
            renderer.g0(builder, descriptor.getTypeParameters())
        }
        return n_2.a
    }

    override fun G(descriptor: S_2, data: Any?): Any? {
        val builder = data as StringBuilder
        (target as H3.h_2).d0(descriptor, true, builder, true)
        return n_2.a
    }

    override fun B(descriptor: J_2, data: Any?): Any? {
        renderAccessor(descriptor, data as StringBuilder, "getter")
        return n_2.a
    }

    override fun C(descriptor: i_2, data: Any?): Any? {
        val builder = data as StringBuilder
        (target as H3.h_2).Z(descriptor, builder, true)
        return n_2.a
    }

    override fun L(descriptor: K_2, data: Any?): Any? {
        renderAccessor(descriptor, data as StringBuilder, "setter")
        return n_2.a
    }

    fun renderFunction(function: t_2, builder: StringBuilder) {
        val renderer = target as H3.h_2
        // When p() is true, modifiers, "fun" and the leading type parameters are skipped, and
        // output starts at the name.
        val startFromName = renderer.p()
        val options = renderer.a_2
        val properties = H3.l_2.W
        if (!startFromName) {
            if (!(options.g.getValue(options, properties[5]) as Boolean)) {
                renderer.w(builder, function, null)
                val contextReceivers = function.d0()
                renderer.A(builder, contextReceivers)
                val visibility = function.getVisibility()
                renderer.f0(visibility, builder)
                renderer.K(function, builder)
                if (options.R.getValue(options, properties[42]) as Boolean) {
                    renderer.I(function, builder)
                }
                renderer.Q(function, builder)
                if (options.R.getValue(options, properties[42]) as Boolean) {
                    // operator and infix are shown only when no overridden function already has
                    // them, unless option 38 is on.
                    val isOperator = function.isOperator() && (function.f()
                        .none { overridden -> (overridden as t_2).isOperator() } ||
                            options.N.getValue(options, H3.l_2.W[38]) as Boolean)
                    val isInfix = function.isInfix() && (function.f()
                        .none { overridden -> (overridden as t_2).isInfix() } ||
                            options.N.getValue(options, H3.l_2.W[38]) as Boolean)
                    renderer.L(builder, function.D(), "tailrec")
                    renderer.L(builder, function.isSuspend(), "suspend")
                    renderer.L(builder, function.isInline(), "inline")
                    renderer.L(builder, isInfix, "infix")
                    renderer.L(builder, isOperator, "operator")
                } else {
                    renderer.L(builder, function.isSuspend(), "suspend")
                }
                renderer.H(function, builder)
                if (renderer.s()) {
                    if (function.i0()) {
                        builder.append("/*isHiddenToOvercomeSignatureClash*/ ")
                    }
                    if (function.o0()) {
                        builder.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ")
                    }
                }
            }
            builder.append(renderer.G("fun"))
            builder.append(" ")
            val typeParameters = function.getTypeParameters()
            renderer.b0(builder, typeParameters, true)
            renderer.T(function, builder)
        }
        renderer.N(function, builder, true)
        val valueParameters = function.K()
        renderer.e0(builder, valueParameters, function.u())
        renderer.U(function, builder)
        val returnType = function.getReturnType()
        // Option 10 hides the return type. Without option 9 it is shown only if non-null and not
        // matching e3.l_2.d. With option 9 it is always shown, as "[NULL]" when missing.
        if (!(options.l.getValue(options, properties[10]) as Boolean)) {
            if (!(options.k.getValue(options, properties[9]) as Boolean) && returnType != null) {
                if (!e3.g_2.D(returnType, e3.l_2.d)) {
                    builder.append(": ")
                    builder.append(renderer.W(returnType))
                }
            } else {
                builder.append(": ")
                builder.append(if (returnType == null) "[NULL]" else renderer.W(returnType))
            }
        }
        val typeParameters = function.getTypeParameters()
        renderer.g0(builder, typeParameters)
    }

    fun renderAccessor(accessor: h3.K_2, builder: StringBuilder, accessorKind: String) {
        val renderer = target as H3.h_2
        val options = renderer.a_2
        // Ordinal 0 writes "getter for"/"setter for" plus the property, ordinal 1 renders the
        // accessor as a function, and any other ordinal writes nothing.
        val ordinal = (options.G.getValue(options, H3.l_2.W[31]) as q_2).ordinal
        if (ordinal != 0) {
            if (ordinal == 1) {
                renderFunction(accessor, builder)
            }
        } else {
            renderer.I(accessor, builder)
            builder.append("$accessorKind for ")
            val property = (accessor as G_2).S0()
            H3.h_2.l(renderer, property, builder)
        }
    }

    /**
     * The first T3.c_2 fragment that resolves the id wins. Fragments of other types are skipped,
     * and null means none matched.
     */
    override fun f(classId: F3.b): S3.d_2? {
        val packageFqName = classId.g()
        @Suppress("UNCHECKED_CAST")
        for (fragment in v_2.i(target as H_2, packageFqName) as ArrayList<D_2>) {
            if (fragment is T3.c_2) {
                val result = fragment.u.f(classId)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }
}
