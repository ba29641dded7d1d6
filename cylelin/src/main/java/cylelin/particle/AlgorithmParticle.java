package cylelin.particle;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * <div lang="ja">
 * アルゴリズムの機能単位を表します。
 * 任意の機能を表す具象パーティクルクラスはIoCコンテナに登録して利用します。
 * @see AlgorithmParticleBondRegister
 * @see Particles
 * </div>
 * <div lang="en">
 * The function unit of the algorithm is represented.
 * The concrete particle class that represents an arbitrary function is registered with the IoC container and used.
 * @see AlgorithmParticleBondRegister
 * @see Particles
 * </div>
 */
abstract public class AlgorithmParticle {
    /**
     * The following particle in the chain. Subclasses delegate to it from invoke, so it must be
     * set before the first call.
     */
    protected AlgorithmParticle next;
    /**
     * The object this particle was created for. The log particle reads only its class name.
     */
    protected Object seed;
    /**
     * Untyped settings keyed by name. Each subclass converts the values it reads and decides what
     * a missing key means.
     */
    protected Map<String, Object> spec;

    /**
     * <div lang="ja">
     * next としてフレームワークより呼び出されます。
     * </div>
     * <div lang="en">
     *     invoked by the framework as "next"
     * </div>
     *
     * @param next next point particle.
     */
    public void setNext(AlgorithmParticle next) {
        // Nothing is checked here, so a null next only shows up when invoke delegates to it.
        this.next = next;
    }

    /**
     * <div lang="ja">
     * seed としてフレームワークより呼び出されます。
     * </div>
     * <div lang="en">
     *     invoked by the framework as seed.
     * </div>
     *
     * @param seed 粒子の生成対象となった具象オブジェクト<br>
     * The concrete object that was the target of particle generation.
     */
    public void setSeed(Object seed) {
        this.seed = seed;
    }

    /**
     * <div lang="ja">
     * 粒子の動作を制御するspec指定がフレームワークより呼び出されます。
     * </div>
     * <div lang="en">
     *     The spec designation that controls the action of the particle is called by the framework.
     * </div>
     *
     * @param spec 設定値<br>
     * Setting value
     */
    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }

    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。
     * </div>
     * <div lang="en">
     *     Controls method execution.
     * </div>
     *
     * @param proxy
     * @param method
     * @param args
     * @return Object
     * @throws Throwable
     */
    abstract public Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
}
