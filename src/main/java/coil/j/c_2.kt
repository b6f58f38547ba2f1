/*
 * Marks a coil Target as the receiver handed to these actions.
 */
package coil.j

import coil.target.Target

interface c_2 : Target
