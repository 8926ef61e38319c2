/*
 * A shared function object whose every call returns false.
 */
package app.qa2

class AlwaysFalseLambda : Function0<Boolean> {

    companion object {
        val alwaysFalse = AlwaysFalseLambda()
    }

    override fun invoke(): Boolean = false
}
