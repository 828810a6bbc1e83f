<!DOCTYPE html>
<html lang="es">
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Condiciones generales de uso</title>
</head>
<body>
<h1>Condiciones generales de uso</h1>
<p>Al registrarte aceptas estas condiciones.</p>
<h2>1. La cuenta</h2>
<p>Para registrarte debes tener al menos 13 años. Tu alias y tu correo identifican tu cuenta; guarda tu contraseña y no la compartas.</p>
<h2>2. Las salas</h2>
<p>En cada sala se aplican también las normas de quien la gestiona. Trata con respeto a los demás usuarios y no publiques contenidos ilegales u ofensivos.</p>
<h2>3. Tus datos</h2>
<p>Usamos tu correo para activar tu cuenta y para avisarte de los cambios que pidas. Tu nombre solo se muestra si así lo eliges en tu perfil.</p>
<h2>4. Baja</h2>
<p>Puedes dejar de usar el servicio cuando quieras. Podemos bloquear las cuentas que incumplan estas condiciones.</p>
</body>
</html>
